package com.dorrinia.android.robohome.views.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.dorrinia.android.robohome.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import standin.CloudServer;
import standin.MediaStoreImages;
import standin.Phone;

/**
 * The profile jobs of the menu (robot list → toolbar_menu) against the cloud stand-in: seeing the
 * profile, and changing avatar, nickname, gender and birthday. Real graphics: the avatar's pixels
 * are the input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MediaStoreImages.class)
public class ProfileJobsTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own MenuSteps; its
     * phone handle is bound when the field is initialised.
     */
    private final MenuSteps user = new MenuSteps();

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
    }

    /**
     * Closing after each test means the next test's user.launch starts from a closed app rather
     * than from the last screen.
     */
    @After
    public void closeApp() {
        user.phone.closeApp();
    }

    @Test
    public void theMenuShowsTheProfileFromTheCloud() throws Exception {
        // The profile is seeded before launch so that the menu's first load reads it.
        CloudServer.call("setProfile", Phone.ACCOUNT, "Ann", "FEMALE", "1988-04-12", CloudServer.solidPng(64, 0xcc2222));
        user.launch();
        MenuActivity menu = user.menu();
        assertEquals("Ann", user.text(R.id.header_name));
        assertEquals("Account: own****@example.com", user.text(R.id.header_phonenumber));
        assertTrue(((RadioButton) menu.findViewById(R.id.header_female)).isChecked());
        assertEquals("1988-04-12", user.text(R.id.header_show_date));
        // The seeded colour has no alpha byte, while getPixel returns an opaque ARGB value, so
        // 0xcc2222 is read back as 0xffcc2222.
        assertEquals(0xffcc2222, centre(menu, R.id.header_avatar));

        // changed on another phone: the menu shows it the next time it opens
        CloudServer.call("setProfile", Phone.ACCOUNT, "Annie", "MALE", "1979-11-30", CloudServer.solidPng(64, 0x22aa44));
        // Back returns to the robot list, and user.menu() reopens the menu, which is when the
        // changed profile must appear.
        user.phone.pressBack();
        user.phone.run(1_000);
        menu = user.menu();
        assertEquals("Annie", user.text(R.id.header_name));
        assertTrue(((RadioButton) menu.findViewById(R.id.header_male)).isChecked());
        assertEquals("1979-11-30", user.text(R.id.header_show_date));
        assertEquals(0xff22aa44, centre(menu, R.id.header_avatar));
    }

    @Test
    public void aPictureFromTheAlbumOrTheCameraBecomesTheAvatar() throws Exception {
        user.launch();
        MenuActivity menu = user.menu();
        user.tap(R.id.uploadavatar_tv);
        user.tapInDialog(R.id.image_choose_album);
        // outsideIntents lists the intents the app sent outside itself, and the last one is the
        // album chooser. The chooser wraps the GET_CONTENT request in EXTRA_INTENT.
        Intent chooser = last(user.phone.outsideIntents());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // the gallery hands back its picture, which its content provider serves
        Uri picked = Uri.parse("content://media/external/images/media/41");
        // Registered on the menu's content resolver, so opening the picked Uri yields a one-colour
        // PNG 480 pixels wide.
        shadowOf(menu.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(CloudServer.solidPng(480, 0x3355ee)));
        // The result goes back to the screen that started the outside activity, as a gallery's
        // pick would.
        user.phone.answerOutside(Activity.RESULT_OK, new Intent().setData(picked));
        clipAndUpload();
        Bitmap uploaded = icon();
        // The upload is 200 pixels wide whatever the source size (480 here), so (100, 100) is its
        // middle.
        assertEquals(200, uploaded.getWidth());
        assertEquals(0xff3355ee, uploaded.getPixel(100, 100));
        assertEquals(0xff3355ee, centre(user.phone.top(), R.id.header_avatar));
        user.phone.pressBack();
        user.phone.run(1_000);
        // The robot list's menu button shows the new avatar too.
        assertEquals(0xff3355ee, centre(user.phone.top(), R.id.toolbar_menu));

        // the camera asks for its permissions; refused, no photo is taken
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The menu was left by Back above, so it is opened again from the robot list.
        user.menu();
        user.tap(R.id.header_avatar);
        user.tapInDialog(R.id.image_choose_camera);
        // Counted before the refusal, so the equality below proves the refusal started no intent.
        int started = user.phone.outsideIntents().size();
        user.phone.answerPermissions(false);
        assertEquals("Allow camera access in the system settings.", ShadowToast.getTextOfLatestToast());
        assertEquals(started, user.phone.outsideIntents().size());
        // allowed: the camera writes its photo where the app asks (left red, right green, held
        // turned by 90 degrees, as its EXIF says)
        user.tapInDialog(R.id.image_choose_camera);
        user.phone.answerPermissions(true);
        // EXTRA_OUTPUT is where the app asked the camera to write. The photo is written there
        // first, and the result then comes back with no data Intent.
        takePhoto((Uri) last(user.phone.outsideIntents()).getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        user.phone.answerOutside(Activity.RESULT_OK, null);
        clipAndUpload();
        uploaded = icon();
        // upright: the photo's left half is on top
        assertColour(0xffdd2222, uploaded.getPixel(100, 30));
        assertColour(0xff22aa44, uploaded.getPixel(100, 170));
    }

    @Test
    public void theNicknameChangesUpToTwentyCharacters() throws Exception {
        user.launch();
        user.menu();
        // Exactly 20 characters long, so adding "s" gives 21, one over the limit.
        String longest = "Ann of the Green Hou";
        rename(longest + "s");
        assertTrue(user.phone.shows("The nickname can be at most 20 characters."));
        user.answer(AlertDialog.BUTTON_POSITIVE);
        // Three spaces are refused as an empty nickname, not stored.
        rename("   ");
        assertTrue(user.phone.shows("The nickname cannot be empty."));
        user.answer(AlertDialog.BUTTON_POSITIVE);
        // After both refusals the cloud still holds the name the account had before the test.
        assertEquals("Owner", profile().getString("display_name"));

        rename(longest);
        assertEquals(longest, profile().getString("display_name"));
        assertEquals(longest, user.text(R.id.header_name));
        rename("Bea");
        assertEquals("Bea", profile().getString("display_name"));
        assertEquals("Bea", user.text(R.id.header_name));
    }

    @Test
    public void theGenderIsSetByItsButtons() throws Exception {
        user.launch();
        MenuActivity menu = user.menu();
        // tap() waits 2 s each time, so the change has reached the cloud before profile() reads
        // it.
        user.tap(R.id.header_male);
        assertEquals("MALE", profile().getString("gender"));
        user.tap(R.id.header_female);
        assertEquals("FEMALE", profile().getString("gender"));
        user.tap(R.id.header_unknown);
        assertEquals("UNKNOWN", profile().getString("gender"));
        assertTrue(((RadioButton) menu.findViewById(R.id.header_unknown)).isChecked());
    }

    @Test
    public void theBirthdayIsPickedButNotInTheFuture() throws Exception {
        user.launch();
        MenuActivity menu = user.menu();
        // optString gives an empty string when there is no birthday, so the comparison below works
        // either way.
        String before = profile().optString("birthday");
        // January 1 of next year always lies after today.
        pickBirthday(menu, Calendar.getInstance().get(Calendar.YEAR) + 1, 1, 1);
        assertTrue(user.phone.shows("This date is not valid."));
        user.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(before, profile().optString("birthday"));

        // The month wheel counts from 1, so 6 gives "-06-"; stored dates pad the month and day to
        // two digits, as 2001-12-03 shows.
        pickBirthday(menu, 1985, 6, 15);
        assertEquals("1985-06-15", profile().getString("birthday"));
        assertEquals("1985-06-15", user.text(R.id.header_show_date));
        pickBirthday(menu, 2001, 12, 3);
        assertEquals("2001-12-03", profile().getString("birthday"));
        assertEquals("2001-12-03", user.text(R.id.header_show_date));
    }

    // ---------------------------------------------------------------- the user's steps

    /** ClipActivity opens with the picture: the user keeps the frame (OK), back to the menu. */
    private void clipAndUpload() {
        // OK keeps the offered frame and starts the upload. The wait of up to 10 s is for the
        // menu's return, and the 2 s after it let the cloud and the header update.
        user.phone.runUntil(ClipActivity.class, 5_000);
        user.tap(R.id.toolbar_ok);
        user.phone.runUntil(MenuActivity.class, 10_000);
        user.phone.run(2_000);
    }

    private void rename(String name) {
        user.tap(R.id.header_name);
        // The latest dialog is the rename dialog that tapping the name just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_name)).setText(name);
        user.answer(AlertDialog.BUTTON_POSITIVE);
        user.phone.run(1_000);
    }

    /** Opens the birthday wheels, turns them to the date and closes them. */
    private void pickBirthday(Activity menu, int year, int month, int day) throws Exception {
        user.tap(R.id.header_godown);
        // The wheels sit at children 0, 2 and 4 of the first child of calendar_linear, as year,
        // month and day.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.calendar_linear)).getChildAt(0);
        // The boolean argument makes the wheel notify its value-change listener, which the public
        // setValue does not do.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        // as a fling does: the wheel takes the value and tells its listener
        turn.invoke(wheels.getChildAt(0), year, true);
        turn.invoke(wheels.getChildAt(2), month, true);
        turn.invoke(wheels.getChildAt(4), day, true);
        // Tapping the same view again closes the wheels, and the picked date reaches the cloud and
        // the header.
        user.tap(R.id.header_godown);
    }

    /** What the camera app does: writes a JPEG, with its EXIF orientation, to the Uri it was given. */
    private static void takePhoto(Uri output) throws Exception {
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xffdd2222);
        Canvas canvas = new Canvas(photo);
        // After clipping, drawColor fills only x 320 to 639 with green, leaving the left half red.
        canvas.clipRect(320, 0, 640, 480);
        canvas.drawColor(0xff22aa44);
        // A temporary file is needed because ExifInterface built from a path saves its attributes
        // back to that file. Quality 100 keeps the colours close to the drawn ones.
        java.io.File file = java.io.File.createTempFile("photo", ".jpg");
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The finished bytes, EXIF included, are copied to the content Uri the app supplied.
        try (OutputStream out = Phone.application().getContentResolver().openOutputStream(output)) {
            out.write(java.nio.file.Files.readAllBytes(file.toPath()));
        }
    }

    /** The colour in the middle of an image view's picture. */
    private static int centre(Activity activity, int id) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
        // For a 64×64 bitmap this reads pixel (32, 32).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Colours equal but for what JPEG does to them. */
    private static void assertColour(int expected, int actual) {
        // Each of the four 8-bit channels, alpha included, may differ by at most 8. For example,
        // 0xffda2425 passes against 0xffdd2222 with channel differences of 0, 3, 2 and 3.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                    Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) <= 8);
        }
    }

    /** The account's profile in the cloud. */
    private static JSONObject profile() throws Exception {
        return new JSONObject((String) CloudServer.call("userJson", Phone.ACCOUNT));
    }

    private static Bitmap icon() throws Exception {
        // The cloud stores the icon as Base64 without line breaks, and it decodes back into PNG
        // bytes.
        byte[] png = Base64.decode(profile().getString("icon"), Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private static <T> T last(List<T> list) {
        // Throws IndexOutOfBoundsException on an empty list, which fails the test if nothing was
        // sent outside.
        return list.get(list.size() - 1);
    }
}
