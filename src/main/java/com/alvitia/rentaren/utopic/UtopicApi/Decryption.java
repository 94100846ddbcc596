/*
 * Decodes a device key string: one branch copies characters 1 to 16, the other XORs eight hex byte
 * pairs with a one-byte hex mask and re-encodes them as uppercase hex.
 */
package com.alvitia.rentaren.utopic.UtopicApi;

public class Decryption {
	
	/**
	 * Simple XOR operation
	 *  
	 * @param in encoded device key
	 * @return decoded device key
	 */
	public static String DecryptDeviceKey(String in){
		
		char[] c = in.toCharArray();
		String res = "";
		boolean crypted = in.contains("");
		
		if(!crypted){
			for (int i = 1; i < 17; i++) {
				res += c[i]; 
			}
		}
		else{
			int[] ires = new int[8];

			int xor = Integer.parseInt(String.valueOf(c[2]) + String.valueOf(c[3]), 16);



			for (int i = 0; i < ires.length; i++) {
				// Pair i sits at characters 4+2i and 5+2i; e.g. pair A5 with mask 0F gives AA.
				ires[i] = Integer.parseInt(String.valueOf(c[4+2*i]) + String.valueOf(c[5+2*i]), 16);
			}

			for (int i = 0; i < ires.length; i++) {
				ires[i] = ires[i] ^ xor;
			}

			for(int i = 0; i<ires.length; i++){
				res += String.format("%02X", ires[i]);
			}
		}

		return res;
	}

}
