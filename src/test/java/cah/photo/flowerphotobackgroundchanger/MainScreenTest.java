/*
 * Works StartingScreen through every job it starts: first-run unpacking, camera, gallery and
 * shared images leading into FreeCuttingScreen, permission refusals, drawer entries and back and
 * exit. Test pictures come from picture(), red on the left and blue on the right, and are served
 * by the Gallery provider. assertShowsPicture builds FreeCuttingScreen from the intent and checks
 * both halves. AsyncTasks run inline through overrideExecutor. Permission answers are fed back as
 * the result of the request intent, and static flags on the screens are reset around each test.
 */
package cah.photo.flowerphotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/** The main screen's jobs, from StartingScreen as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The host's MediaStore.Images.Media.getBitmap hands back a blank 100x100 bitmap; this one
     * decodes the stream as Android's own does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        /**
         * Replaces getBitmap only in the test that lists this shadow in its Config; the stream is
         * closed by try-with-resources, and a stream that cannot be decoded gives null.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Another app's image provider: content://gallery.test/&lt;file path&gt; serves that file. */
    public static class Gallery extends ContentProvider {
        /**
         * Every query returns one row, the path and the file name from the URI, whatever
         * projection or selection is asked for.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA, "_display_name"});
            c.addRow(new Object[]{uri.getPath(), new File(uri.getPath()).getName()});
            return c;
        }
        /**
         * Opens the file named by the URI path read-only; a missing file throws
         * FileNotFoundException, which the gone.png test relies on.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Every URI reports image/png; writes are ignored.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    @After
    public void resetFlags() {
        // Runs before and after each test, because these static fields would otherwise carry state
        // between tests.
        StartingScreen.exitConfirmed = false;
        StartingScreen.pickRequested = false;
        StartingScreen.pickerOpened = false;
        ImageEditingScreen.awaitingResult = false;
        EditingScreen.cuttingRequested = false;
        FreeCuttingScreen.sourceBitmap = null;
    }

    /**
     * Creating the folder stands for data already unpacked; without it StartingScreen unpacks
     * first.
     */
    private StartingScreen start(boolean dataUnpacked) {
        if (dataUnpacked) {
            new File(app.getFilesDir(), "flower_data").mkdir();
        }
        // Runs AsyncTasks on the calling thread; this must come before the build, since the tasks
        // start during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(StartingScreen.class).setup().get();
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** No frame is drawn here, so the drawer's slide is advanced as a draw pass would, then settled. */
    private static void settle(DrawerLayout drawer) {
        // One second covers the drawer's open or close; computeScroll advances the slide as a
        // frame would, and idle(0) runs what that posts.
        idle(1000);
        drawer.computeScroll();
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A picture red on the left half, blue on the right, written as PNG. */
    private static File picture(File file) throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // Columns 100 to 199 are blue; the rest stay red.
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                b.setPixel(x, y, Color.BLUE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void assertShowsPicture(Intent toCutting) {
        assertEquals(FreeCuttingScreen.class.getName(), toCutting.getComponent().getClassName());
        FreeCuttingScreen cut = Robolectric.buildActivity(FreeCuttingScreen.class, toCutting).setup().get();
        // Half a second of looper time lets the picture load into the view.
        idle(500);
        Bitmap shown = ((BitmapDrawable) ((ImageView) cut.findViewById(R.id.cutimageview)).getDrawable()).getBitmap();
        int left = shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2);
        int right = shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2);
        // Loose thresholds (above 200, below 60) allow for scaling, while still telling red from
        // blue.
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
    }

    @Test
    public void firstRunUnpacksTheDataBehindItsDialog() {
        StartingScreen main = start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Preparing data...", ((ShadowProgressDialog) shadowOf(dialog)).getMessage().toString());
        // Running posted work ends unpacking; the dialog closes and the screen stays open.
        idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        // Each of the three folders must hold at least one file.
        for (String folder : new String[]{"Sticker", "filter_effect", "Background"}) {
            assertTrue(folder, new File(app.getFilesDir(), "flower_data/" + folder).list().length > 0);
        }
    }

    @Test
    public void dataThatCannotBeCopiedEndsWithFileNotFoundAndTheNextLaunchUnpacksIt() {
        File blocker = new File(app.getFilesDir(), "flower_data.zip");
        // A directory sitting where the zip is copied to makes the copy fail.
        blocker.mkdirs();
        StartingScreen main = start(false);
        idle(0);
        assertEquals("File Not Found", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        // Once the blocker is removed, the next launch unpacks normally.
        blocker.delete();
        start(false);
        idle(0);
        assertTrue(new File(app.getFilesDir(), "flower_data/Sticker").list().length > 0);
    }

    @Test
    public void cameraPhotoOpensCuttingOnThatPicture() throws Exception {
        grant();
        StartingScreen main = start(true);
        main.findViewById(R.id.btncamera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written to the output URI the camera intent carries before the result
        // arrives; the result has no data intent, as the camera writes to that URI.
        picture(new File(output.getPath()));
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertShowsPicture(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void galleryPickOpensCuttingOnThatPicture() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        grant();
        StartingScreen main = start(true);
        main.findViewById(R.id.btngallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File file = picture(new File(app.getFilesDir(), "picked.png"));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test" + file.getPath())));
        assertShowsPicture(shadowOf(main).getNextStartedActivity());
    }

    @Test
    @Config(shadows = DecodingMedia.class)
    public void imageSharedByAnotherAppOpensCuttingOnACachedCopy() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        File file = picture(new File(app.getFilesDir(), "shared.png"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://gallery.test" + file.getPath()));
        // The component is resolved from the manifest, so whichever activity accepts a shared
        // image/png is the one built.
        send.setComponent(app.getPackageManager().resolveActivity(send, 0).getComponentInfo().getComponentName());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertShowsPicture(send);
        // The copy is named after the provider's display name and placed in the external cache
        // dir.
        assertTrue(new File(app.getExternalCacheDir(), "shared.png").length() > 0);
    }

    @Test
    public void sharedImageThatCannotBeCopiedBacksOutWithoutAWaitDialog() {
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        // gone.png is never written, so opening the stream fails.
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, FreeCuttingScreen.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://gallery.test" + app.getFilesDir() + "/gone.png"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FreeCuttingScreen cut = Robolectric.buildActivity(FreeCuttingScreen.class, send).setup().get();
        idle(500);
        assertTrue(cut.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cut).getResultCode());
        assertEquals("Failed to pick this image, try another image", ShadowToast.getTextOfLatestToast());
        // No dialog at all may have been shown during the failure.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Answers the screen's pending permission request as the system does, every permission alike. */
    private static void answer(StartingScreen main, int result) {
        // Camera and every other permission get the same answer.
        answer(main, result, result);
    }

    /** As above, with the camera's own answer. */
    private static void answer(StartingScreen main, int result, int camera) {
        // The permission request appears as a started activity with request code 1; each answer
        // consumes one pending request.
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        assertEquals(1, ask.requestCode);
        String[] names = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // The camera gets its own answer and every other name gets result, so mixed outcomes
            // can be tested.
            results[i] = names[i].equals(Manifest.permission.CAMERA) ? camera : result;
        }
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void refusedPermissionsLeadToSettingsOrAskAgainUntilGranted() {
        StartingScreen main = start(true);
        main.findViewById(R.id.btncamera).performClick();
        // A first denial shows the "Permission Required" dialog, whose positive button opens this
        // app's details page in Settings.
        answer(main, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Required", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        main.findViewById(R.id.btncamera).performClick();
        answer(main, PackageManager.PERMISSION_DENIED);
        // The negative button must lead to a fresh request, since answer below needs one pending.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        // With the rationale flag set for storage, a denial shows a toast and asks again, which
        // the granted answer then completes with a capture.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        answer(main, PackageManager.PERMISSION_DENIED);
        assertEquals("Please allow permission", ShadowToast.getTextOfLatestToast());
        grant();
        answer(main, PackageManager.PERMISSION_GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void cameraRefusedWithStorageGrantedTakesNoPhoto() {
        StartingScreen main = start(true);
        main.findViewById(R.id.btncamera).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(main, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        // With the camera refused no capture starts, even though storage was granted.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("Permission Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void drawerEntriesRateShareAndPrivacyAndCreationsButton() {
        grant();
        StartingScreen main = start(true);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.draweriv).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        main.findViewById(R.id.rateus_ly).performClick();
        // The rate dialog's button opens a store page ending in this package's id.
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_nowdi).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + app.getPackageName()));

        main.findViewById(R.id.shareapp_ly).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text sits in the intent wrapped by the chooser and must contain both the app
        // name and the package name.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(app.getString(R.string.app_name)) && text.contains(app.getPackageName()));

        main.findViewById(R.id.privacypolicy_ly).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        // The privacy screen is built from the started intent and must show the privacy text
        // resource.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        assertEquals(app.getString(R.string.privacy_policy),
                ((TextView) policy.findViewById(R.id.privacytxt)).getText().toString());

        main.findViewById(R.id.btncreation).performClick();
        assertEquals(MyCreationScreen.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExit() {
        StartingScreen main = start(true);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.draweriv).performClick();
        settle(drawer);
        // The first back only closes the open drawer and shows no dialog.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(ShadowDialog.getLatestDialog());

        // Back with the drawer closed asks before exit; "no" dismisses the dialog and keeps the
        // screen open.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btndi_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // "yes" sets exitConfirmed, which SpalshScreen reads on the next launch, and finishes the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btndi_yes).performClick();
        assertTrue(StartingScreen.exitConfirmed);
        assertTrue(main.isFinishing());
    }
}
