package com.meldalio.android.junior;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.meldalio.android.domain.Image;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.User;
import com.meldalio.android.domain.wrapper.LogEntryStatsWrapper;
import com.meldalio.android.net.AuthURLConnectionImageDownloader;
import com.meldalio.android.net.DownloadTask;
import com.meldalio.android.net.LogEntrySyncTask;
import com.meldalio.android.net.RestTask;
import com.meldalio.android.preferences.PreferencesHelperCore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

public class SyncTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Object[] answer = new Object[3];

    private void sync() throws Exception {
        final boolean[] finished = { false };
        LogEntrySyncTask task = new LogEntrySyncTask(context, db(), R.string.default_backend_url);
        task.setOnFinishedListener(new LogEntrySyncTask.OnFinished() {
            @Override
            public void onFinished(Context context, Object result) {
                finished[0] = true;
            }
        });
        task.execute();
        waitFor(() -> finished[0]);
    }

    @Test
    public void syncSendsLocalEntriesWithPhotosAndBringsAndRemovesRemoteOnes() throws Exception {
        Family family = registerFamily();
        loggedInAs(family.childUsername, family.childEmail, false);
        http("PUT", "logentries/remote-1", family.childEmail, "{\"logEntry\":{\"dateOfEntry\":1000,"
                + "\"dateOfEntryLocal\":4600,\"dateOfEntryUtcOffset\":1,\"bloodGlucoseMeasurement\":150.0,"
                + "\"tags\":[{\"name\":\"well\"}],\"points\":3}}");

        LogEntry local = new LogEntry();
        local.setDate(new Date());
        local.setStatus(1);
        local.setMealCarbohydrates(40f);
        Image photo = new Image();
        photo.setId("photo-" + local.getId());
        local.setMealImages(new ArrayList<Image>(Arrays.asList(photo)));
        db().getLogEntriesDao().saveLogEntry(local);
        byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 };
        try (FileOutputStream out = new FileOutputStream(PreferencesHelperCore.getImageFileFromId(context, photo.getId()))) {
            out.write(jpeg);
        }

        sync();
        LogEntry remote = db().getLogEntriesDao().getLogEntry("remote-1");
        assertEquals(150f, remote.getBloodGlucoseMeasurement(), 0.01f);
        assertEquals(4600, remote.getDateOfEntryLocal().longValue());
        assertEquals("well", remote.getTags().iterator().next().getName());
        assertEquals(40.0, backend.getLogEntry(local.getId()).get("mealCarbohydrates").asDouble(), 0.01);
        assertArrayEquals(jpeg, backend.getImage(photo.getId()));
        LogEntry sent = db().getLogEntriesDao().getLogEntry(local.getId());
        assertEquals(0, sent.getStatus().intValue());
        assertTrue(sent.getMealImages().get(0).getUploadedAt() > 0);
        assertTrue(PreferencesHelperCore.getLastModified(context) > 0);

        http("DELETE", "logentries/remote-1", family.childEmail, null);
        sync();
        assertNull(db().getLogEntriesDao().getLogEntry("remote-1"));
        assertNotNull(db().getLogEntriesDao().getLogEntry(local.getId()));
    }

    private RestTask.Builder<LogEntryStatsWrapper> stats() {
        return new RestTask.Builder<LogEntryStatsWrapper>(context, LogEntryStatsWrapper.class, HttpMethod.GET,
                R.string.default_backend_url).setOnPostExecuteListener(new RestTask.OnPostExecuteListener() {
                    @Override
                    public void onPostExecute(HttpStatus status, Object result, Exception exception) {
                        answer[0] = status;
                        answer[1] = result;
                        answer[2] = exception;
                    }
                });
    }

    @Test
    public void restTaskReportsOkAndNotModified() throws Exception {
        Family family = registerFamily();
        stats().setCredentials(family.childEmail, PASSWORD).build().executeInForeground();
        assertEquals(HttpStatus.OK, answer[0]);
        assertEquals(0L, ((LogEntryStatsWrapper) answer[1]).getLogEntryStats().getEntryCount().longValue());

        stats().setCredentials(family.childEmail, PASSWORD).setIfModifiedSince(System.currentTimeMillis() / 1000)
                .build().executeInForeground();
        assertEquals(HttpStatus.NOT_MODIFIED, answer[0]);
        assertNull(answer[1]);
    }

    private File download(String name) throws Exception {
        List<File> done = new ArrayList<File>();
        new DownloadTask(context, db(), name, done::add).execute("http://localhost:8642/images/manual");
        waitFor(() -> !done.isEmpty());
        return done.get(0);
    }

    @Test
    public void downloadsTakeAFreeNameAndAFailedOneGivesNoFile() throws Exception {
        Family family = registerFamily();
        loggedInAs(family.childUsername, family.childEmail, false);
        http("PUT", "images/manual", family.childEmail, "a photo");
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        assertEquals("photo", download("photo").getName());
        File second = download("photo");
        assertEquals("photo(0)", second.getName());
        assertArrayEquals("a photo".getBytes(), Files.readAllBytes(second.toPath()));

        User child = db().getUserDao().getUser(family.childUsername);
        child.setPassword("wrong-password");
        db().getUserDao().saveUser(child);
        assertNull(download("photo.jpg"));
    }

    @Test
    public void imagesAreLoadedWithTheNewPasswordOnceCredentialsAreReset() throws Exception {
        Family family = registerFamily();
        loggedInAs(family.childUsername, family.childEmail, false);
        http("PUT", "images/manual", family.childEmail, "a photo");
        AuthURLConnectionImageDownloader downloader = new AuthURLConnectionImageDownloader(context, db());
        downloader.getStream("http://localhost:8642/images/manual", null).close();

        http("PUT", "users/" + family.childEmail, family.childEmail, "{\"userInput\":{\"password\":\"changed-1\"}}");
        User child = db().getUserDao().getUser(family.childUsername);
        child.setPassword("changed-1");
        db().getUserDao().saveUser(child);
        downloader.resetCredentials();
        downloader.getStream("http://localhost:8642/images/manual", null).close();
    }
}
