/*
 * Robolectric tests that pin down how DataUtils turns note JSON into Intent extras, stores the
 * section list, reads and writes the notes file, filters notes by section, picks or drops notes by
 * index, checks external storage, and builds sign-in options. Reading with the depreciated flag
 * set adds unknown sections to the saved list, which later loadSections calls then see through the
 * same context. File tests work in a per-test temporary folder, and tests that touch external
 * storage set its state through ShadowEnvironment before calling DataUtils.
 */
package com.taltato.notesplusthamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric supplies Intent, Environment and app resources on the JVM, all of which DataUtils
 * calls need.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {
    /**
     * Catch-all section name: PutData's default section, and the value that makes
     * FilterWithSection hand back the array without filtering.
     */
    private static final String GENERAL = "Without Section";

    /**
     * A fresh directory for each test, so notes files written in one test never show up in
     * another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sections saved by one call through this context are read back by later calls in the same
     * test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads as UTF-8 so a test can compare the exact JSON text that saveData wrote.
     */
    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @SafeVarargs
    private static <T> ArrayList<T> list(T... values) {
        // Wrapped in a mutable ArrayList because DataUtils takes ArrayList arguments; equality
        // with loadSections' result compares elements in order.
        return new ArrayList<>(Arrays.asList(values));
    }

    // Job 1
    @Test
    public void putDataAddsTheNoteAndFallsBackToDefaults() throws Exception {
        Intent full = DataUtils.PutData(context, new Intent(), new JSONObject(
                "{\"title\":\"T\",\"body\":\"B\",\"colour\":\"-256\",\"fontSize\":24,\"hideBody\":true,\"section\":\"Work\"}"));
        assertEquals("T", full.getStringExtra(DataUtils.NOTE_TITLE));
        assertEquals("B", full.getStringExtra(DataUtils.NOTE_BODY));
        assertEquals("-256", full.getStringExtra(DataUtils.NOTE_COLOUR));
        assertEquals(24, full.getIntExtra(DataUtils.NOTE_FONT_SIZE, 0));
        assertTrue(full.getBooleanExtra(DataUtils.NOTE_HIDE_BODY, false));
        assertEquals("Work", full.getStringExtra(DataUtils.NOTE_SECTION));

        // An empty object still sets every extra, each from its default.
        Intent empty = DataUtils.PutData(context, new Intent(), new JSONObject());
        assertEquals(context.getString(R.string.note_title), empty.getStringExtra(DataUtils.NOTE_TITLE));
        assertEquals(context.getString(R.string.note_body), empty.getStringExtra(DataUtils.NOTE_BODY));
        // The default colour is stored as a decimal string of the colour int, the same form as
        // "-256" above.
        assertEquals(String.valueOf(context.getResources().getColor(R.color.white)),
                empty.getStringExtra(DataUtils.NOTE_COLOUR));
        assertEquals(18, empty.getIntExtra(DataUtils.NOTE_FONT_SIZE, 0));
        // The fallback is true, so this passes only if PutData actually stored false.
        assertFalse(empty.getBooleanExtra(DataUtils.NOTE_HIDE_BODY, true));
        assertEquals(GENERAL, empty.getStringExtra(DataUtils.NOTE_SECTION));
    }

    @Test
    public void putDataStopsAtAValueOfTheWrongType() throws Exception {
        // "big" is not an int: the title and the defaulted colour are already set, but neither the
        // font size nor the valid section after it gets stored.
        Intent intent = DataUtils.PutData(context, new Intent(),
                new JSONObject("{\"title\":\"T\",\"fontSize\":\"big\",\"section\":\"Work\"}"));
        assertEquals("T", intent.getStringExtra(DataUtils.NOTE_TITLE));
        assertTrue(intent.hasExtra(DataUtils.NOTE_COLOUR));
        assertFalse(intent.hasExtra(DataUtils.NOTE_FONT_SIZE));
        assertFalse(intent.hasExtra(DataUtils.NOTE_SECTION));
    }

    @Test
    public void aSectionKeptUnderWithoutSectionIsReadFromThere() throws Exception {
        // The note holds "Work" under the catch-all key and "Home" under "section"; every reader
        // below takes "Work".
        JSONObject note = new JSONObject("{\"Without Section\":\"Work\",\"section\":\"Home\"}");
        JSONArray all = new JSONArray().put(new JSONObject("{\"section\":\"Home\"}")).put(note);
        assertEquals("Work", DataUtils.PutData(context, new Intent(), note).getStringExtra(DataUtils.NOTE_SECTION));
        // No sections are registered here, yet a named filter still finds the note.
        assertEquals(1, DataUtils.retrieveData(context, all.toString(), false, "Work").length());
        // 1 is the note's position in all, not in the filtered result.
        assertEquals(Collections.singletonList(1), DataUtils.FilterWithSection(all, "Work").realIndexesOfSearchResults);
    }

    // Job 2
    @Test
    public void sectionsAreSavedAndLoadedInOrder() {
        assertTrue(DataUtils.loadSections(context).isEmpty());
        DataUtils.setSections(context, list("A", "B", "C"));
        // The second call replaces the first list instead of appending to it.
        DataUtils.setSections(context, list("Work", "Home"));
        assertEquals(list("Work", "Home"), DataUtils.loadSections(context));
    }

    // Job 3
    @Test
    public void retrieveDataFromTextKeepsTheSectionsNotes() throws Exception {
        DataUtils.setSections(context, list("Work"));
        // Notes sit under a "notes" key; d has no section at all.
        String data = "{\"notes\":[{\"title\":\"a\",\"section\":\"Work\"},{\"title\":\"b\",\"section\":\"Home\"},"
                + "{\"title\":\"d\"},{\"title\":\"c\",\"section\":\"Work\"}]}";
        // With the catch-all, a, d and c stay in their original order, and b is dropped because
        // Home is not a saved section.
        assertEquals("[\"a\",\"d\",\"c\"]", titles(DataUtils.retrieveData(context, data, false, GENERAL)));
        // A named section keeps only its own notes: a and c.
        assertEquals("[\"a\",\"c\"]", titles(DataUtils.retrieveData(context, data, false, "Work")));
    }

    /**
     * Joins the titles into one JSON string so that order and membership are checked in a single
     * assertion; getString throws for a note without a title.
     */
    private static String titles(JSONArray notes) throws Exception {
        JSONArray titles = new JSONArray();
        for (int i = 0; i < notes.length(); i++) {
            titles.put(notes.getJSONObject(i).getString(DataUtils.NOTE_TITLE));
        }
        return titles.toString();
    }

    @Test
    public void theGeneralSectionRegistersUnknownSectionsOnlyWhenDepreciated() {
        // A bare array, whose first element is not a note object.
        String data = "[7,{\"title\":\"a\",\"section\":\"Old\"}]";
        // Not depreciated: 7 is dropped, the Old note is dropped as unknown, and nothing is saved.
        assertEquals(0, DataUtils.retrieveData(context, data, false, GENERAL).length());
        assertTrue(DataUtils.loadSections(context).isEmpty());
        // Depreciated: the Old note is kept and Old is added to the saved sections, while 7 is
        // still dropped.
        assertEquals(1, DataUtils.retrieveData(context, data, true, GENERAL).length());
        assertEquals(list("Old"), DataUtils.loadSections(context));
    }

    @Test
    public void textThatHoldsNoNotesGivesAnEmptyArray() {
        // Neither unparsable text nor an object without "notes" throws or gives null.
        assertEquals(0, DataUtils.retrieveData(context, "not json", false, GENERAL).length());
        assertEquals(0, DataUtils.retrieveData(context, "{\"other\":[]}", false, "Work").length());
    }

    // Job 4
    @Test
    public void retrieveDataFromAMissingFile() throws Exception {
        File internal = new File(folder.getRoot(), DataUtils.NOTES_FILE_NAME);
        // A missing internal file is created holding an empty notes wrapper.
        assertEquals(0, DataUtils.retrieveData(context, internal, false, GENERAL).length());
        assertEquals("{\"notes\":[]}", text(internal));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, a missing external file gives null instead of an empty array.
        assertNull(DataUtils.retrieveData(context, new File(folder.getRoot(), "external.json"), true, GENERAL));
    }

    @Test
    public void aFailedReadGivesAnEmptyArray() {
        File missing = new File(folder.getRoot(), "external.json");
        // The state is not set to mounted here, and the same missing file gives an empty array
        // instead of null.
        assertEquals(0, DataUtils.retrieveData(context, missing, true, GENERAL).length());
    }

    @Test
    public void theExternalFileRegistersUnknownSections() throws Exception {
        File notes = folder.newFile(DataUtils.NOTES_FILE_NAME);
        // Line breaks inside the file's JSON must not stop it from being read.
        Files.write(notes.toPath(), "{\"notes\":[\n{\"section\":\"Old\"}\n]}".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, DataUtils.retrieveData(context, notes, false, GENERAL).length());
        assertEquals(1, DataUtils.retrieveData(context, notes, true, GENERAL).length());
        assertEquals(list("Old"), DataUtils.loadSections(context));
    }

    // Job 5
    @Test
    public void saveDataReplacesTheWholeFile() throws Exception {
        File notes = new File(folder.getRoot(), DataUtils.NOTES_FILE_NAME);
        assertTrue(DataUtils.saveData(notes, new JSONArray("[{\"title\":\"a\"},{\"title\":\"b\"}]"), false));
        // The second save overwrites the file instead of merging with it.
        assertTrue(DataUtils.saveData(notes, new JSONArray("[{\"title\":\"c\"}]"), false));
        assertEquals("{\"notes\":[{\"title\":\"c\"}]}", text(notes));
        // A null array is refused with false.
        assertFalse(DataUtils.saveData(notes, null, false));
    }

    @Test
    public void saveDataToExternalStorageNeedsItMountedWritable() throws Exception {
        File notes = folder.newFile(DataUtils.NOTES_FILE_NAME);
        File absent = new File(folder.getRoot(), "absent.json");
        // Neither a removed card nor a read-only one allows writing, whether or not the file
        // exists.
        for (String state : new String[] {Environment.MEDIA_REMOVED, Environment.MEDIA_MOUNTED_READ_ONLY}) {
            ShadowEnvironment.setExternalStorageState(state);
            assertFalse(DataUtils.saveData(notes, new JSONArray(), true));
            assertFalse(DataUtils.saveData(absent, new JSONArray(), true));
        }
        // The existing file keeps its empty content, and the absent one is never created.
        assertEquals("", text(notes));
        assertFalse(absent.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(DataUtils.saveData(absent, new JSONArray(), true));
        assertEquals("{\"notes\":[]}", text(absent));
    }

    // Job 6
    @Test
    public void selectedNotesAreRemovedOrKeptInOrder() throws Exception {
        JSONArray all = new JSONArray("[\"a\",\"b\",\"c\"]");
        // Indexes 2 and 0 remove c and a; 5 and -1 are out of range and are ignored, and the
        // repeated 0 changes nothing, which leaves b.
        assertEquals("[\"b\"]", DataUtils.removedSelected(all, list(2, 0, 5, -1, 0)).toString());
        // getSelected returns a and c in array order, not in the order of the index list, which
        // starts with 2.
        assertEquals("[\"a\",\"c\"]", DataUtils.getSelected(all, list(2, 0, 5, -1, 0)).toString());
    }

    // Job 7
    @Test
    public void externalStorageStates() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(DataUtils.isExternalStorageReadable());
        assertTrue(DataUtils.isExternalStorageWritable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // Read-only counts as readable but not writable; only mounted allows both.
        assertTrue(DataUtils.isExternalStorageReadable());
        assertFalse(DataUtils.isExternalStorageWritable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(DataUtils.isExternalStorageReadable());
        assertFalse(DataUtils.isExternalStorageWritable());
    }

    // Job 8
    @Test
    public void signInAsksForAnIdTokenAndTheDriveFileScope() {
        // getOptions exists only on the stub client, which keeps the options it was built from.
        GoogleSignInOptions options = DataUtils.buildGoogleSignInClient(context).getOptions();
        assertEquals(context.getString(R.string.default_web_client_id), options.getServerClientId());
        // Drive's file scope is the only scope requested.
        assertEquals(Collections.singletonList(Drive.SCOPE_FILE), options.getScopes());
    }

    // Job 9
    @Test
    public void filterWithSectionGivesTheNotesAndTheirIndexes() throws Exception {
        // The third note has no section.
        JSONArray all = new JSONArray("[{\"section\":\"A\"},{\"section\":\"B\"},{},{\"section\":\"A\"}]");
        DataUtils.SectionReturn named = DataUtils.FilterWithSection(all, "A");
        // Positions in all of the two A notes.
        assertEquals(Arrays.asList(0, 3), named.realIndexesOfSearchResults);
        assertEquals(2, named.FilterWithSection.length());

        DataUtils.SectionReturn general = DataUtils.FilterWithSection(all, GENERAL);
        // For the catch-all, no indexes are recorded and the array equals the input.
        assertTrue(general.realIndexesOfSearchResults.isEmpty());
        assertEquals(all, general.FilterWithSection);
    }
}
