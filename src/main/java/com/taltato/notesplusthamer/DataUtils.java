package com.taltato.notesplusthamer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to ease retrieving and saving of the note data and to ease opening of notes.
 */
public class DataUtils {
    // Keys for JSONArray within JSONObject for retrieving notes
    public static final String NOTES_ARRAY_NAME = "notes";

    public static final String NOTE_TITLE = "title";
    public static final String NOTE_BODY = "body";
    public static final String NOTE_COLOUR = "colour";
    public static final String NOTE_FONT_SIZE = "fontSize";
    public static final String NOTE_HIDE_BODY = "hideBody";
    public static String NOTE_SECTION = "section";
    /**
     * Notes that hold a "Without Section" key keep their section under that key; all others, and a
     * null note, use "section". Every section lookup goes through this method, so both layouts
     * read the same.
     */
    public static String NOTE_SECTION(JSONObject data) //returns the key under which the note's section is stored
    {
        return data!=null&&data.has("Without Section")?"Without Section":"section";
    }
    public static final String NOTE_REQUEST_CODE = "requestCode";
    public static final String NOTE_FAVOURED = "favoured";

    // File name of the notes file
    public static final String NOTES_FILE_NAME = "notes.json";
    public static final String BackupFileName="Backup";

    // Request code for creating a new note.
    public static final int NEW_NOTE_REQUEST = 60000;

    /**
     * Method to add appropriate extras to an intent to allow opening of an Activity
     *
     * @param context to retrieve default values from strings.xml
     * @param intent  to which to add extras for retrieval in Activity
     * @param data    JSONObject from which to retrieve the data
     * @return intent for which extras have been added
     */
    public static Intent PutData(Context context, Intent intent, JSONObject data) {
        // Missing keys fall back to defaults: resource strings, white as its int colour string,
        // font size 18, hideBody false and "Without Section". A value of the wrong type throws,
        // and extras after it are not added.
        try {
            intent.putExtra(DataUtils.NOTE_TITLE, data.has(DataUtils.NOTE_TITLE) ? data.getString(DataUtils.NOTE_TITLE) :
                    context.getString(R.string.note_title));
            intent.putExtra(DataUtils.NOTE_BODY, data.has(DataUtils.NOTE_BODY) ? data.getString(DataUtils.NOTE_BODY) :
                    context.getString(R.string.note_body));
            intent.putExtra(DataUtils.NOTE_COLOUR, data.has(DataUtils.NOTE_COLOUR) ? data.getString(DataUtils.NOTE_COLOUR) :
                    String.valueOf(context.getResources().getColor(R.color.white)));
            intent.putExtra(NOTE_FONT_SIZE, data.has(DataUtils.NOTE_FONT_SIZE) ? data.getInt(DataUtils.NOTE_FONT_SIZE) :
                    18);
            intent.putExtra(NOTE_HIDE_BODY, data.has(DataUtils.NOTE_HIDE_BODY) && data.getBoolean(DataUtils.NOTE_HIDE_BODY));
            intent.putExtra(NOTE_SECTION, data.has(NOTE_SECTION(data)) ? data.getString(NOTE_SECTION(data)) :
                    "Without Section");
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        return intent;
    }
    /**
     * Sections are stored as a count plus one "Status_i" entry per index. Entries beyond a shorter
     * new count stay in the file but are never read back.
     */
    public static void setSections(Context context, ArrayList<String> sections)
    {
        SharedPreferences prefs=context.getSharedPreferences(
                "myDataFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt("Status_size", sections.size());
        for(int i=0;i<sections.size();i++) {
            editor.remove("Status_" + i);
            editor.putString("Status_" + i, sections.get(i));
        }
        editor.apply();
    }
    public static ArrayList<String> loadSections(Context context)
    {
        ArrayList<String> sections=new ArrayList<>();
        SharedPreferences prefs=context.getSharedPreferences(
                "myDataFile", context.MODE_PRIVATE);
        // With nothing saved the count is 0 and the list is empty. A missing entry below the count
        // comes back as null.
        int size=prefs.getInt("Status_size", 0);
        for(int i=0;i<size;i++)
        {
            sections.add(prefs.getString("Status_" + i, null));
        }
        return sections;
    }
    /**
     * Accepts either an object holding a "notes" array or a bare array. If neither parses, the
     * notes array stays null and the result is an empty array.
     */
    public static JSONArray CustomJson(Context context, String data, boolean depreciated, String section)
    {
        JSONObject jsonFile=null;
        try {
            jsonFile = new JSONObject(data);
        }
        catch (Exception ex)
        {
            try {
                JSONArray array = new JSONArray(data);
                jsonFile=new JSONObject();
                jsonFile.put("notes",array);
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
        }
        JSONArray jsonNotes = null;
        if (jsonFile != null) {
            try {
                jsonNotes = jsonFile.getJSONArray(NOTES_ARRAY_NAME);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        JSONArray tempJson=new JSONArray();
        // The general section keeps notes whose section is registered or is "Without Section", and
        // notes with no section key count as "Without Section". Notes of unregistered sections are
        // dropped unless depreciated is true.
        if(section.equals("Without Section"))
        {
            ArrayList<String> sections=loadSections(context);
            int length=0;
            if(jsonNotes!=null)
            {
                length=jsonNotes.length();
            }
            for(int j=0;j<length;j++)
            {
                try {
                    // An entry that is not an object, or whose section is not a string, throws
                    // here and is skipped by the empty catch.
                    String opt = jsonNotes.optJSONObject(j).has("Without Section")||jsonNotes.optJSONObject(j).has(NOTE_SECTION(jsonNotes.optJSONObject(j))) ? jsonNotes.optJSONObject(j).getString(NOTE_SECTION(jsonNotes.optJSONObject(j))) : "Without Section";
                    if (sections.contains(opt)||opt.equals("Without Section")) {
                        tempJson.put(jsonNotes.getJSONObject(j));
                    } else if (depreciated) {
                        // unknown sections are registered and their notes shown
                        sections.add(opt);
                        setSections(context, sections);
                        tempJson.put(jsonNotes.getJSONObject(j));
                    }
                }catch (Exception ex)
                {

                }
            }
        }
        else {
            try {
                for (int j = 0; j < jsonNotes.length(); j++) {
                    // A note lacking the section key counts as "Without Section" and never matches here.
                    if (jsonNotes.getJSONObject(j).optString(NOTE_SECTION(jsonNotes.optJSONObject(j)), "Without Section").equals(section)) {
                        tempJson.put(jsonNotes.getJSONObject(j));
                    }
                }
            } catch (Exception ex)
            {

            }
        }
        return tempJson;
    }
    /**
     * Method to retrieve data in JSON format from internal or external storage, depending on passed in boolean.
     *
     * @param context  used to load the sections
     * @param notes    notes file
     * @param external    boolean to determine whether to retrieve from internal or external storage
     * @param section   string containing section
     * @return JSONArray of note data
     */
    public static JSONArray retrieveData(Context context, File notes, boolean external, String section) {
        // When external is true and the storage is readable, a missing file yields null. When external
        // is false, a missing file is created holding an empty notes array, and null is returned
        // only if that save fails.
        if (external && isExternalStorageReadable() && !notes.exists()) {
            return null;
        } else if (!external && !notes.exists()) {
            JSONArray jsonArray = new JSONArray();
            return saveData(notes, jsonArray, external) ? jsonArray : null;
        }

        String result = "";
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new FileReader(notes));
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString;
            // readLine drops line breaks. JSON allows raw line breaks only as whitespace outside
            // strings, so the joined text parses the same.
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            result = stringBuilder.toString();
        } catch (Exception e) {
            // a failed read leaves the result empty
        } finally {
            if (bufferedReader!=null)
            {
                try{
                    bufferedReader.close();
                }
                catch (IOException ioex)
                {
                    ioex.printStackTrace();
                }
            }
        }
        // external doubles as the depreciated flag, so unknown sections are registered only on the
        // external path.
        return CustomJson(context, result, external, section);
    }

    /**
     * Method to convert saved notes data to JSONArray.
     *
     * @param context used to load the sections
     * @param result  contains saved notes data in string format
     * @param depreciated whether notes of unknown sections are added to the sections
     * @param section used to search notes with section
     * @return JSONArray parsed from result
     */
    public static JSONArray retrieveData(Context context, String result, boolean depreciated, String section) {
        return CustomJson(context, result, depreciated, section);
    }

    /**
     * Method to save note data to the device. If external is set to true, verify that the device is
     * available, then save to external storage. Otherwise, save the file to internal storage.
     *
     * @param notes        notes JSON file
     * @param jsonArray    array of note data
     * @param external        boolean representing whether to save to internal or external storage
     * @return boolean representing if writing was a success
     */
    public static boolean saveData(File notes, JSONArray jsonArray, boolean external) {
        Boolean success = false;
        JSONObject jsonObjNotes = new JSONObject();
        if (jsonArray == null) {
            return success;
        }
        try {
            // Wrapping the array under "notes" produces the layout that CustomJson reads first.
            jsonObjNotes.put(NOTES_ARRAY_NAME, jsonArray);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            return success;
        }

        // The external path writes only when external storage is mounted writable. Otherwise it
        // returns false without creating or touching the file.
        if (external) {
            if (!isExternalStorageReadable() || !isExternalStorageWritable()) {
                return success;
            }
            if (!notes.exists()) {
                try {
                    if (!notes.createNewFile()) {
                        return success;
                    }
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    return success;
                }
            }
        } else if (!external && !notes.exists()) {
            try {
                if (!notes.createNewFile()) {
                    return success;
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
                return success;
            }
        }

        try {
            // FileWriter without append replaces the whole file on each save.
            BufferedWriter bw = new BufferedWriter(new FileWriter(notes));
            try {
                bw.write(jsonObjNotes.toString());
                success = true;
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } finally {
                try {
                    bw.flush();
                } finally {
                    bw.close();
                }
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            success = false;
        }
        return success;
    }
/**
 * selectedPositions are indexes into jsonArray. Out-of-range positions and duplicates have no
 * effect, and the kept entries stay in their original order.
 */
static JSONArray removedSelected(JSONArray jsonArray, ArrayList<Integer> selectedPositions){
    JSONArray jsonArrayFiltered = new JSONArray();
    for (int i = 0; i < jsonArray.length(); i++) {
        if (!selectedPositions.contains(i)) {
            try {
                jsonArrayFiltered.put(jsonArray.get(i));
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }
    return jsonArrayFiltered;
}
    /**
     * This is the complement of removedSelected, with the same index rules and the same order.
     */
    static JSONArray getSelected(JSONArray jsonArray, ArrayList<Integer> selectedPositions){
        JSONArray jsonArrayFiltered = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            if (selectedPositions.contains(i)) {
                try {
                    jsonArrayFiltered.put(jsonArray.get(i));
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }
        return jsonArrayFiltered;
    }

    /**
     * Method to check whether external storage is available for writing.
     *
     * @return boolean to determine whether external storage is writable
     */
    static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Method to check whether external storage is available for reading.
     *
     * @return boolean to determine whether external storage is readable
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();

        // Read-only media counts as readable, so reads can pass where saves fail.
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Method to build client with options required to allow sign in.
     *
     * @param context used to get strings and get client
     * @return GoogleSignInClient to allow sign in
     */
    public static GoogleSignInClient buildGoogleSignInClient(Context context) {
        // Requests an ID token for the web client and the Drive file scope. That scope covers only
        // files this app created or opened.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(context.getString(R.string.default_web_client_id))
                        .requestScopes(Drive.SCOPE_FILE)
                        .build();
        return GoogleSignIn.getClient(context, signInOptions);
    }
    /**
     * For a named section, the indexes map filtered positions back to positions in notes. For
     * example, sections [A, B, A] filtered by A give indexes [0, 2].
     */
    public static SectionReturn FilterWithSection(JSONArray notes, String section) //filters the notes by section
    {
        JSONArray notesFiltered = new JSONArray();
        ArrayList<Integer> realIndexesOfSearchResults = new ArrayList<>();
        //the general section contains all notes
        if(section.equals("Without Section"))
        {
            // The general section returns the unfiltered array with an empty index list, so
            // callers must not look up indexes for it.
            return new SectionReturn(realIndexesOfSearchResults,notes);
        }
        try {
            for (int i = 0; i < notes.length(); i++) {
                if ((notes.getJSONObject(i).has(NOTE_SECTION(notes.getJSONObject(i))) ?
                        notes.getJSONObject(i).getString(NOTE_SECTION(notes.getJSONObject(i))) :
                        "Without Section").equals(section)) {
                    notesFiltered.put(notes.getJSONObject(i));
                    realIndexesOfSearchResults.add(i);
                }
            }
        } catch (Exception ex) {

        }
        return new SectionReturn(realIndexesOfSearchResults,notesFiltered);
    }
    /**
     * A ReturnClass for Filter with Section
     */
    public static class SectionReturn
    {
        public ArrayList<Integer> realIndexesOfSearchResults;
        public JSONArray FilterWithSection;
        public SectionReturn(ArrayList<Integer> realIndexesOfSearchResults,JSONArray FilterWithSection)
        {
            this.FilterWithSection=FilterWithSection;
            this.realIndexesOfSearchResults=realIndexesOfSearchResults;
        }
    }
}
