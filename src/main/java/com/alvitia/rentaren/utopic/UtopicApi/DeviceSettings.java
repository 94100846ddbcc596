/*
 * Holds device settings as a UserSettings with a list of per-user settings; the JSON constructor
 * passes its object and this class's public fields to the inherited initFields, and both
 * getUserSettings overloads return this object.
 */
package com.alvitia.rentaren.utopic.UtopicApi;

import java.util.ArrayList;

import org.json.JSONObject;

public class DeviceSettings extends UserSettings{

	public ArrayList<UserSettings> users;
	
	public DeviceSettings(){
		
		users = new ArrayList<UserSettings>();
		
	}
	
	public DeviceSettings(JSONObject jObj){
		
		users = new ArrayList<UserSettings>();
		
		try {
			initFields(jObj, this.getClass().getFields());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	public UserSettings getUserSettings(int index){
		return getUserSettings();
	}
	
	public UserSettings getUserSettings(){
		return this;
	}
	
}
