/*
 * Fills an object's fields from a JSONObject by reflection. Each given Field is matched to a key
 * of the same name, and the text of its declared or generic type decides how the value is read and
 * converted. Primitives, strings, dates, lists, string maps and nested objects each get their own
 * branch. Nested objects and list elements from the two named packages are built through a
 * constructor taking a JSONObject. initFields also keeps the source object, which getJSON and
 * getStrJSON return later, and most read errors are printed so that one bad key does not stop the
 * other fields.
 */
package com.alvitia.rentaren.json_objects;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initFields writes into this instance through reflection. Each Field passed in must therefore be
 * declared by this object's class or a superclass and be reachable from here, otherwise Field.set
 * fails.
 */
public class InfoChecker {

    /**
     * Holds the last object given to initFields, kept as is. It is null until initFields runs, and
     * null again if it was called with null.
     */
    protected JSONObject objJSON = null;

    public JSONObject getJSON() {
        return objJSON;
    }

    /**
     * Returns an empty string instead of null when no object has been stored.
     */
    public String getStrJSON(){
        String strJSON = "";
        if(objJSON != null){
            strJSON = objJSON.toString();
        }
        return strJSON;
    }

    /**
     * Walks the fields in array order, using each field's name as its key, except that a name
     * holding "_json" also looks up the name without it. An IllegalAccessException from any
     * Field.set is not caught here and stops the walk, leaving later fields untouched. JSON and
     * reflection errors are printed and only affect the current field.
     */
    public void initFields(JSONObject file, Field[] fields) throws IllegalAccessException {
        objJSON = file;
        // Fields whose value may arrive as a Base64-encoded JSON string
        ArrayList<String> exceptions = new ArrayList<>();
        exceptions.add("content");
        exceptions.add("palette");


        for(Field field : fields){
            // A generic type such as ArrayList<Integer> is a ParameterizedType, while a plain
            // field type is its Class. Class.toString gives "int" for a primitive and "class
            // java.lang.String" for a class, which is why every case below compares against those
            // forms.
            Type elemType = field.getGenericType();

            String typeString;
            String elemArrayList = "";
            ParameterizedType pType = null;
            if(elemType instanceof ParameterizedType) {
                pType = (ParameterizedType) elemType;
                typeString = pType.getRawType().toString();
                // Only the first type argument is kept: the element type of a list, or the key
                // type of a map. For ArrayList<Translation> it is "class
                // com.alvitia.rentaren.json_objects.Translation".
                elemArrayList = pType.getActualTypeArguments()[0].toString();
            }else{
                typeString = field.getType().toString();
            }

            // With a null file nothing is read and every field keeps its value, although objJSON
            // has already been set to null above.
            if( (field.getName() != null) && (file != null) ) {
                // Taken when neither the field name nor that name without "_json" is a key, and
                // the field is not an ArrayList. ArrayList fields always go to the else branch,
                // where an absent key is handled per element type.
                if ((!file.has(field.getName())) && (!typeString.equals("class java.util.ArrayList")) && !file.has(field.getName().replace("_json",""))) {
                    Iterator<String> iter = file.keys();
                    while(iter.hasNext()) {
                        String currKey = iter.next();


                        if(field.getName().equals(currKey)){
                            try {
                                switch (typeString){
                                    case "int":
                                        field.setInt(this, file.getInt(field.getName()));
                                        break;
                                    case "double":
                                        field.setDouble(this, file.getDouble(field.getName()));
                                        break;
                                    case "boolean":
                                        field.setBoolean(this, file.getBoolean(field.getName()));
                                        break;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } else {
                    // A field named "<key>_json" receives the raw JSON text of "<key>"
                    if (field.getName().contains("_json")) {
                        // Routes the field into the String case below, which reads the key without
                        // the suffix.
                        typeString = "class java.lang.String";
                    }

                    switch (typeString) {
                        case "int":
                            try {
                                // isNull is true both for an absent key and for JSON null, so
                                // either gives 0. A value getInt cannot convert throws and leaves
                                // the field unchanged.
                                field.setInt(this, file.isNull(field.getName()) ? 0 : file.getInt(field.getName()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "float":
                            try {
                                // Read as a double and narrowed, so precision beyond float is
                                // dropped; null gives 0.
                                field.setFloat(this, file.isNull(field.getName()) ? 0 : (float) file.getDouble(field.getName()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "double":
                            try {
                                field.setDouble(this, file.isNull(field.getName()) ? 0 : file.getDouble(field.getName()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "boolean":
                            try {
                                // Short-circuits so that a null value yields false without calling
                                // getBoolean.
                                field.setBoolean(this, !file.isNull(field.getName()) && file.getBoolean(field.getName()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "class java.lang.String":
                            try {


                                // For example, a field named "palette_json" receives the text of
                                // the "palette" object or array. A string or number under
                                // "palette" leaves the field unchanged, and a missing "palette"
                                // throws JSONException, which is caught below.
                                if (field.getName().contains("_json")) {
                                    String fieldN = field.getName().replace("_json", "");
                                    if(file.get(fieldN) instanceof JSONObject){
                                        field.set(this, file.getJSONObject(fieldN).toString());
                                    }else
                                    if(file.get(fieldN) instanceof JSONArray){
                                        field.set(this, file.getJSONArray(fieldN).toString());
                                    }
                                } else if (file.isNull(field.getName())){
                                    field.set(this, null);
                                } else if (file.get(field.getName()) instanceof Integer){
                                    field.set(this, String.valueOf(file.getInt(field.getName())));
                                } else {
                                    field.set(this, file.getString(field.getName()));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "class java.util.Calendar":


                            try {
                                boolean ok = false;
                                // Starts at the current time; each successful setTime replaces it
                                // entirely.
                                Calendar elem = Calendar.getInstance();
                                try {
                                    // Slashes become dashes so that both separators share one set
                                    // of patterns. The index of the first dash picks the order: a
                                    // year-first "yyyy/MM/dd" value has it at 4, a day-first
                                    // "dd/MM/yyyy" one at 2, and a value with no dash gives -1, so
                                    // both of the last two take the day-first pattern.
                                    String cSt = file.getString(field.getName()).replace("/","-");
                                    if((cSt.indexOf("-")>2)){
                                        elem.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(cSt));
                                    }else{
                                        elem.setTime(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).parse(cSt));
                                    }

                                    // Reached only when parse succeeds; a ParseException skips it
                                    // and leaves ok false.
                                    ok = true;
                                } catch (ParseException e) {
                                }

                                // A second pass with date-only patterns serves values that have no
                                // time part, chosen by the same index test. It leaves the time at
                                // midnight in the default time zone. If this pass also fails, the
                                // field keeps its old value.
                                if (!ok) {
                                    try {
                                        String cSt = file.getString(field.getName()).replace("/","-");
                                        if((cSt.indexOf("-")>2)){
                                            elem.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(cSt));
                                        }else {
                                            elem.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(cSt));
                                        }
                                        ok = true;
                                    } catch (ParseException e) {
                                    }
                                }

                                // A missing key makes getString throw JSONException, which is
                                // caught below without touching the field.
                                if(ok){
                                    field.set(this, elem);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "class java.util.ArrayList":

                            switch (elemArrayList){
                                case "class java.lang.Integer":

                                    try {
                                        // The whole list is built before field.set, so a
                                        // JSONException partway through leaves the field's
                                        // previous value in place.
                                        ArrayList elems = new ArrayList<Integer>();
                                        if(file.get(field.getName()) instanceof JSONArray){
                                            JSONArray jsonArray = file.getJSONArray(field.getName());
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                elems.add(jsonArray.getInt(i));
                                            }
                                        }else{
                                            JSONObject jsonObject = file.getJSONObject(field.getName());
                                            Iterator<String> keysLang = jsonObject.keys();
                                            while (keysLang.hasNext()) {
                                                String nextProp = keysLang.next();
                                                elems.add(jsonObject.getInt(nextProp));
                                            }
                                        }
                                        field.set(this, elems);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "class java.lang.String":
                                    try {
                                        ArrayList elems = new ArrayList<String>();
                                        // Unlike the Integer case, only an array is accepted here.
                                        // An object, a missing key or null throws, is caught, and
                                        // leaves the field unchanged.
                                        JSONArray jsonArray = file.getJSONArray(field.getName());
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            elems.add(jsonArray.getString(i));
                                        }
                                        field.set(this, elems);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    try {
                                        // The Translation element type is matched by its exact
                                        // name; every other element type goes to default.
                                        switch (elemArrayList){
                                            case "class com.alvitia.rentaren.json_objects.Translation":
                                                // Strips "class " to get the binary name that
                                                // Class.forName expects.
                                                String className = elemArrayList.replace("class ","");
                                                ArrayList elems = new ArrayList<Translation>();

                                                // An object value becomes one Translation, built as
                                                // the single Translation field builds it, and is the
                                                // list's only element.
                                                if(file.get(field.getName()) instanceof JSONObject) {
                                                    Object cClass = null;
                                                    try {
                                                        // Built with the no-argument constructor; each key
                                                        // of the object and its string value are then added
                                                        // through addTranslation.
                                                        cClass = Class.forName(className).getConstructor().newInstance();
                                                    } catch (InstantiationException e) {
                                                        e.printStackTrace();
                                                    } catch (InvocationTargetException e) {
                                                        e.printStackTrace();
                                                    } catch (NoSuchMethodException e) {
                                                        e.printStackTrace();
                                                    } catch (ClassNotFoundException e) {
                                                        e.printStackTrace();
                                                    }

                                                    JSONObject jsonObject = file.getJSONObject(field.getName());
                                                    Iterator<String> keysLang = jsonObject.keys();
                                                    while (keysLang.hasNext()) {
                                                        String nextProp = keysLang.next();
                                                        ((Translation) cClass).addTranslation(nextProp, jsonObject.getString(nextProp));
                                                    }
                                                    elems.add(cClass);
                                                }else
                                                if(elemArrayList.contains("com.alvitia.rentaren.json_objects")||elemArrayList.contains("com.alvitia.rentaren.utopic.UtopicApi")){
                                                    elems = new ArrayList<Translation>();
                                                    if(file.has(field.getName())){
                                                        JSONArray jsonArray = file.getJSONArray(field.getName());
                                                        for(int i = 0; i < jsonArray.length(); i++){
                                                            Object cClass = null;
                                                            try {
                                                                cClass = Class.forName(className).getConstructor(JSONObject.class).newInstance(jsonArray.getJSONObject(i));
                                                            } catch (InstantiationException e) {
                                                                e.printStackTrace();
                                                            } catch (InvocationTargetException e) {
                                                                e.printStackTrace();
                                                            } catch (NoSuchMethodException e) {
                                                                e.printStackTrace();
                                                            }catch (ClassNotFoundException e) {
                                                                e.printStackTrace();
                                                            }
                                                            elems.add(cClass);
                                                        }
                                                        field.set(this, elems);
                                                    }
                                                }else{
                                                    Log.d("FinderElemArrayList", elemArrayList);
                                                }
                                                // Replaces the field with the list built above,
                                                // whether it holds one object-built Translation or
                                                // the array's elements.
                                                field.set(this, elems);
                                                break;
                                            default:
                                                // Other element types are built only when their
                                                // class text contains one of these two package
                                                // names. The list replaces the field only when the
                                                // key is present and not null, so an absent or null
                                                // value keeps the old list.
                                                if(elemArrayList.contains("com.alvitia.rentaren.json_objects")||elemArrayList.contains("com.alvitia.rentaren.utopic.UtopicApi")){
                                                    elems = new ArrayList<Translation>();
                                                    if(file.has(field.getName()) && !file.isNull(field.getName())){
                                                        JSONArray jsonArray = file.getJSONArray(field.getName());
                                                        className = elemArrayList.replace("class ","");

                                                        for(int i = 0; i < jsonArray.length(); i++){
                                                            Object cClass = null;
                                                            try {
                                                                // Each array element must itself be a JSONObject;
                                                                // otherwise getJSONObject throws and the outer catch
                                                                // skips the whole field.
                                                                cClass = Class.forName(className).getConstructor(JSONObject.class).newInstance(jsonArray.getJSONObject(i));
                                                            } catch (InstantiationException e) {
                                                                e.printStackTrace();
                                                            } catch (InvocationTargetException e) {
                                                                e.printStackTrace();
                                                            } catch (NoSuchMethodException e) {
                                                                e.printStackTrace();
                                                            }catch (ClassNotFoundException e) {
                                                                e.printStackTrace();
                                                            }
                                                            elems.add(cClass);
                                                        }
                                                        field.set(this, elems);
                                                    }
                                                }else{
                                                    // Element types outside those packages are only
                                                    // logged under FinderElemArrayList; the field is
                                                    // untouched.
                                                    Log.d("FinderElemArrayList", elemArrayList);
                                                }

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                            }

                            break;
                        case "class java.util.HashMap":
                            // Only maps keyed by String are read, and of those only String values,
                            // checked below; any other combination is logged and the field is
                            // untouched.
                            switch (elemArrayList){
                                case "class java.lang.String":
                                    if(pType != null && pType.getActualTypeArguments().length == 2) {

                                        String typeArgument = pType.getActualTypeArguments()[1].toString();
                                        switch (typeArgument){
                                            case "class java.lang.String":
                                                HashMap<String,String> hashMapElem = new HashMap<>();
                                                JSONObject jsonObjTmp = null;

                                                try {
                                                    // A string value is taken as Base64 text whose UTF-8
                                                    // bytes are a JSON object. A JSON null leaves
                                                    // jsonObjTmp null, so the field is not set.
                                                    if(file.get(field.getName()) instanceof String) {
                                                        jsonObjTmp = new JSONObject(new String(Base64.decode(file.getString(field.getName()), Base64.DEFAULT), "UTF-8"));
                                                    }else
                                                    if(!file.isNull(field.getName())) {
                                                        jsonObjTmp = file.getJSONObject(field.getName());
                                                    }

                                                    if(jsonObjTmp!=null) {
                                                        Iterator<String> iterator = jsonObjTmp.keys();
                                                        while (iterator.hasNext()) {
                                                            String str = iterator.next();
                                                            // Uses getString for each key, so every value is
                                                            // stored as text.
                                                            hashMapElem.put(str, jsonObjTmp.getString(str));
                                                        }

                                                        // A new map replaces the field; entries of an
                                                        // earlier map are not merged in.
                                                        field.set(this, hashMapElem);
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }

                                                break;
                                            default:
                                                Log.d("FinderElemSecondHash", pType.getActualTypeArguments()[1].toString());
                                        }
                                    }
                                    break;
                                default:
                                    Log.d("FinderElemFirstHash", pType.getActualTypeArguments()[0].toString());
                            }
                            break;
                        case "class com.alvitia.rentaren.json_objects.Translation":
                            String className = typeString.replace("class ","");

                            Object cClass = null;
                            try {
                                // A Translation field is filled only from an object value; any
                                // other value, including null, leaves it unchanged.
                                if(file.get(field.getName()) instanceof JSONObject) {
                                    try {
                                        cClass = Class.forName(className).getConstructor().newInstance();
                                    } catch (InstantiationException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                    JSONObject jsonObject = file.getJSONObject(field.getName());
                                    Iterator<String> keysLang = jsonObject.keys();
                                    while (keysLang.hasNext()) {
                                        String nextProp = keysLang.next();
                                        ((Translation) cClass).addTranslation(nextProp, jsonObject.getString(nextProp));
                                    }

                                    field.set(this, cClass);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                        default:

                            // Types outside the two package names are only logged under FinderElem
                            // and never set.
                            if(!typeString.contains("com.alvitia.rentaren.json_objects")&&!typeString.contains("com.alvitia.rentaren.utopic.UtopicApi")) {
                                Log.d("FinderElem", typeString);
                            }else{

                                className = typeString.replace("class ","");

                                try {
                                    // A field listed in exceptions whose value is a string is
                                    // first Base64-decoded to UTF-8 JSON text. Any field whose
                                    // value is an object is passed straight to the JSONObject
                                    // constructor of the field's class. Other value types leave
                                    // the field unchanged.
                                    if(exceptions.contains(field.getName()) && file.get(field.getName()) instanceof String){
                                        try {
                                            field.set(this, Class.forName(className).getConstructor(JSONObject.class).newInstance(new JSONObject(new String(Base64.decode(file.getString(field.getName()), Base64.DEFAULT), "UTF-8"))));
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }else if(file.get(field.getName()) instanceof JSONObject) {
                                        field.set(this, Class.forName(className).getConstructor(JSONObject.class).newInstance(file.getJSONObject(field.getName())));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Moves on to the next field and skips the FinderElemDefault
                                    // log, while the reflection failures below fall through to
                                    // that log.
                                    continue;
                                } catch (InstantiationException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }


                                // Logged for every nested type in the two packages that did not
                                // throw JSONException, whether or not the field was set.
                                Log.d("FinderElemDefault", className);

                            }
                    }
                }
            }
        }

    }
}
