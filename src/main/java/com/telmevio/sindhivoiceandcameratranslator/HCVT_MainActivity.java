/*
 * Runs a translator screen that turns typed text, recognised speech or text read from a photo into
 * a translation fetched over HTTP, and keeps every result in a history list. Each input path ends
 * by setting sourceText and calling translate. DownloadWebpageText runs the request off the main
 * thread, parses the JSON reply, saves a Translation row through historyDb and puts it at the top
 * of historyAdapter. Camera and gallery images go first through the crop screen and then through
 * the text recognizer. That only fills the input box, so the user still presses the translate
 * button. Each button first checks its runtime permission, and onRequestPermissionsResult resumes
 * the same action once it is granted.
 */
package com.telmevio.sindhivoiceandcameratranslator;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.kobakei.ratethisapp.RateThisApp;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

/**
 * Request codes link each started screen or permission prompt to its follow-up. Code 10 is the
 * camera, 11 is the gallery and the cropper uses its own constant. Codes 20, 21 and
 * recordAudioRequestCode are the gallery, camera and microphone permission prompts.
 */
public class HCVT_MainActivity extends AppCompatActivity {

    /**
     * Set by launchCamera and read back when code 10 returns, because the camera writes to this
     * URI instead of returning one. The gallery result carries its URI in the returned intent.
     */
    private Uri photoUri;
    private Toast toast;
    private Vibrator vibrator;
    private TranslationDao historyDb;
    private TextRecognizer textRecognizer;
    /**
     * Set true by onReadyForSpeech and onRmsChanged, and false after final results or a reported
     * error. onError uses it to tell a failure inside a listening session from one before the
     * session starts.
     */
    private boolean isListening;
    private Intent recognizerIntent;
    private SpeechRecognizer speechRecognizer;
    private boolean speechAvailable;
    private int randomDelay;
    ImageView speakButton;
    ImageView galleryButton;
    ImageView cameraButton;
    ImageView translateButton;
    AppCompatEditText inputText;
    ListView resultList;
    private TranslationAdapter historyAdapter;
    private ArrayList<Translation> history;
    /**
     * The text of the most recent request. It is read in onPostExecute when the reply arrives, not
     * when the request is sent, and is saved beside the translation.
     */
    private String sourceText;
    /**
     * Holds the joined translation of the last parsed reply. It may be empty, in which case
     * nothing is saved.
     */
    private String targetText;
    private SharedPreferences prefs;
    private int recordAudioRequestCode = 12;

    /**
     * A single listener instance serves every session, so its resultsEnabled flag carries over
     * from one recognition to the next.
     */
    RecognitionListener recognitionListener = new SpeechListener();

    /**
     * Shown by onError when ERROR_AUDIO arrives during a session on API 23 or later. The button
     * closes the dialog before opening the settings screen.
     */
    private AlertDialog createMicPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Allow Microphone permission");
        builder.setTitle("Permission Settings");
        builder.setPositiveButton("Go to setting", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                openAppSettings();
            }
        });
        return builder.create();
    }

    /**
     * Choosing a row stores the text and cancels the dialog, and the cancel listener runs the
     * translation. A back press or a touch outside also cancels, so whatever sourceText already
     * holds is translated then, and nothing while it holds none.
     */
    private Dialog createResultDialog(final ArrayList<String> results) {
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.voice_ans_list);
        dialog.setCancelable(true);
        dialog.getWindow().setFormat(PixelFormat.TRANSPARENT);
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_header);
        dialog.getWindow().setDimAmount(0.8f);

        final ListView listView = dialog.findViewById(R.id.lv_result_speech);

        final ArrayAdapter adapter = new ArrayAdapter(dialog.getContext(), R.layout.cans_list, R.id.tv_list_result, results);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sourceText = ((String) listView.getItemAtPosition(position)).trim();
                dialog.cancel();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface canceledDialog) {
                if (sourceText == null) {
                    return;
                }
                try {
                    translate(sourceText);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        return dialog;
    }

    /**
     * Decodes in two passes, opening the stream twice, because the first stream is used up by the
     * bounds-only read. The first pass fills only outWidth and outHeight. The second pass decodes
     * with a sample size taken from the smaller of the two side ratios to 600.
     */
    private Bitmap decodeSampledBitmap(Context context, Uri uri)
            throws IOException {

        int REQUIRED_SIZE = 600;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }

        final int width = options.outWidth;
        final int height = options.outHeight;

        // Integer division, so a 3000x2000 image gives 5 and 3, and the minimum is 3. The decoder
        // rounds 3 down to the power of two 2, which gives 1500x1000. A side under 600 gives 0,
        // which the decoder treats as 1, meaning full size.
        int widthSampleSize = width / REQUIRED_SIZE;
        int heightSampleSize = height / REQUIRED_SIZE;

        int inSampleSize = Math.min(widthSampleSize, heightSampleSize);

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;

        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Turns a SpeechRecognizer error code into a message for the user. Any code not listed here,
     * including codes added in newer platform versions, gets the default text.
     */
    public static String getErrorMessage(int errorCode) {
        String message;
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
                message = "Audio Parsing error, try again after sometime";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                message = "Are you there?";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = "Access denied!";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                message = "Error, check internet connection!";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = "Timeout, check internet connectivity!";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                message = "Can't recognize your language";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = "Voice listener is busy, try again after sometime";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                message = "Can't connect to the network";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = "Are you there";
                break;
            default:
                message = "Can't understand language, try again";
                break;
        }
        return message;
    }

    private void applyLanguageSetting() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        TranslatorApp.selectedLanguage = prefs.getString(getString(R.string.sp_key_selectlanguage), "English (en)");
        // The stored value has the form "Name (code)". These two cuts keep the text between the
        // first "(" and the next ")", so "English (en)" becomes "en". A value with no "(" keeps
        // all its text after the first cut. With no ")", the second cut throws, which onCreate
        // swallows. TranslatorApp.selectedLanguage is then already overwritten, but the locale is
        // not updated.
        TranslatorApp.selectedLanguage = TranslatorApp.selectedLanguage.substring(TranslatorApp.selectedLanguage.indexOf("(") + 1);
        TranslatorApp.selectedLanguage = TranslatorApp.selectedLanguage.substring(0, TranslatorApp.selectedLanguage.indexOf(")"));
        System.out.println(TranslatorApp.selectedLanguage);
        Context context = getApplicationContext();
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        // Applies a Locale built from the extracted code to the application resources, so strings
        // loaded after this point follow it. onCreate calls this after setContentView, so text
        // already inflated into the layout keeps the earlier locale.
        conf.locale = new Locale(TranslatorApp.selectedLanguage);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    /**
     * Asks a camera app to save a full-size photo to a fixed file in external storage. The same
     * file is overwritten on every capture, and request code 10 carries the result to
     * onActivityResult.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = new File(Environment.getExternalStorageDirectory(), "picture.jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            photoUri = FileProvider.getUriForFile(HCVT_MainActivity.this, "com.telmevio.sindhivoiceandcameratranslator.provider", photo);

        } else {
            photoUri = Uri.fromFile(photo);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 10);
    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 11);
    }

    /**
     * Opens the system app-details settings page for the package named in the URI. NEW_TASK starts
     * that page in its own task.
     */
    private void openAppSettings() {
        Intent openSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.google.android.googlequicksearchbox"));
        openSettingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        openSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(openSettingIntent);
    }

    /**
     * speechRecognizer exists only if onCreate found recognition available; without it the install
     * offer shows again. The intent is kept in recognizerIntent because onError restarts listening
     * with it.
     */
    private void startVoiceInput() {
        if (speechRecognizer == null) {
            createInstallGoogleDialog().show();
        } else if (isOnline()) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
            // Asks for up to five alternatives. More than one result leads onResults to the
            // chooser dialog, and exactly one is translated at once.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 3000);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, TranslatorApp.inputLanguageCode);
            recognizerIntent = intent;
            speechRecognizer.startListening(recognizerIntent);
            speechRecognizer.setRecognitionListener(recognitionListener);
        } else {
            showToast(("Internet is required for translate voice"), Toast.LENGTH_LONG);
        }
    }

    /**
     * Returns a value from min to max, both ends included. For (0, 25), nextInt(26) gives 0 to 25.
     * max must be at least min, because a bound of zero or less makes nextInt throw
     * IllegalArgumentException.
     */
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    /**
     * Shown by onCreate when no recognition service is available, and by startVoiceInput when
     * speechRecognizer was never created.
     */
    private AlertDialog createInstallGoogleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Install Google Voice For Voice Translator");
        builder.setPositiveButton("Install Now!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Tries the market: scheme first. If no app handles it,
                    // ActivityNotFoundException falls through to the web store page. Both branches
                    // finish this activity before starting the store.
                    finish();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));
                } catch (ActivityNotFoundException ex) {
                    finish();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        return builder.create();
    }

    /**
     * Builds a GET query with source language, target language and the text form-encoded. For
     * example, "Hi there" becomes q=Hi+there. The request runs on a background task and returns at
     * once. UTF-8 is always supported, so the declared exception does not occur for this charset.
     */
    public void translate(String text) throws UnsupportedEncodingException {
        String encodedContent= URLEncoder.encode(text, "UTF-8");
        DownloadWebpageText task = new DownloadWebpageText();
        task.execute(TranslatorApp.translateUrl + "?client=gtx&sl="
                + TranslatorApp.inputLanguageCode + "&tl="+ TranslatorApp.outputLanguageCode + "&dt=t&ie=UTF-8&oe=UTF-8&q=" + encodedContent);
    }


    /**
     * doInBackground runs fetchUrl off the main thread. onPostExecute then parses and updates
     * views and history on the main thread.
     */
    private class DownloadWebpageText extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return fetchUrl(urls[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            // This is the marker fetchUrl returns when the request throws. A non-200 reply instead
            // gives an empty string, which fails JSON parsing below and shows the generic message.
            if (result.equals("[\"ERROR\"]")) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.connectionfail), Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONArray jArray = new JSONArray(result);
                    String translatedText = "";

                    // The first element of the reply is an array of segments, and item 0 of each
                    // segment is its translated piece. The pieces are joined in order. For
                    // example, [[["Hola ",...],["mundo",...]],...] becomes "Hola mundo".
                    for (int i = 0; i < jArray.getJSONArray(0).length(); i++) {
                        translatedText = translatedText + jArray.getJSONArray(0).getJSONArray(i).getString(0);
                    }

                    // Every parsed reply vibrates once. A non-empty translation vibrates a second
                    // time below.
                    vibrator.vibrate(100L);
                    targetText = translatedText;

                    if (targetText.isEmpty()) {
                        showToast("Something went wrong, try again later", Toast.LENGTH_LONG);
                        randomDelay = randomInt(0, 25);

                    } else {
                        vibrator.vibrate(100L);

                        // Starts with id 0, then takes the id that historyDb.insert returns.
                        // Inserting at adapter position 0 and scrolling there keeps the newest
                        // translation at the top.
                        Translation translation = new Translation(0, TranslatorApp.inputLanguageName,
                                TranslatorApp.outputLanguageName, sourceText,
                                targetText, TranslatorApp.inputLanguageCode,
                                TranslatorApp.outputLanguageCode);
                        translation.setId(historyDb.insert(translation));
                        historyAdapter.insert(translation, 0);
                        resultList.smoothScrollToPosition(0);
                    }
                } catch (Exception ex) {
                    showToast("Something went wrong, try again later", Toast.LENGTH_LONG);
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * True only when there is an active network that reports itself connected. The translate
     * button uses this check, and isOnline makes the same check for voice input.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected())
            return true;
        else
            return false;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the response body with its lines joined and no line breaks. A non-200 status gives
     * an empty string. Any exception, including a failed connection, gives the ["ERROR"] marker
     * that onPostExecute checks for.
     */
    public String fetchUrl(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);

            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                content.close();
            }
        } catch (Exception e) {
            sb.append("[\"ERROR\"]");
        }
        return sb.toString();
    }

    /**
     * Receives callbacks from speechRecognizer for the sessions that startVoiceInput begins. It
     * turns final results into a translation or a choice dialog, and errors into messages or a
     * restart.
     */
    class SpeechListener implements RecognitionListener {
        /**
         * While false, result callbacks are ignored. It is cleared when the chooser dialog opens
         * and set again by the delayed runnable in onResults.
         */
        boolean resultsEnabled = true;

        @Override
        public void onBeginningOfSpeech() {
            Log.d("speechtotext", "onBeginningOfSpeech");
        }

        public void onBufferReceived(byte[] buffer) {
            Log.d("speechtotext", "onBufferReceiverd");
        }

        public void onEndOfSpeech() {
        }

        /**
         * Inside a session, ERROR_AUDIO on API 23 or later shows the microphone dialog and leaves
         * isListening true. Other errors show a message and end the session.
         */
        public void onError(int error) {
            vibrator.vibrate(40L);

            if (isListening) {
                if (error == SpeechRecognizer.ERROR_AUDIO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    createMicPermissionDialog().show();
                } else {
                    String errorMessage = getErrorMessage(error);
                    showToast(errorMessage, Toast.LENGTH_LONG);
                    isListening = false;
                }
            } else {
                // If an error arrives while isListening is false, listening is started again with
                // the last intent from startVoiceInput.
                speechRecognizer.startListening(recognizerIntent);
            }
        }

        public void onEvent(int eventType, Bundle params) {
        }

        public void onPartialResults(Bundle partialResults) {
        }

        public void onReadyForSpeech(Bundle params) {
            isListening = true;
            Toast.makeText(HCVT_MainActivity.this, "Say Something!", Toast.LENGTH_SHORT).show();
        }

        /**
         * Handles final results only while resultsEnabled is true. A single hypothesis returns
         * early, so the delayed re-enable below is posted only on the dialog path or when results
         * were ignored.
         */
        public void onResults(Bundle results) {
            if (resultsEnabled) {
                isListening = false;
                ArrayList<String> res = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                int size = res != null ? res.size() : 0;

                // A null or empty list gives size 0, which also goes to the dialog branch with
                // that list.
                if (size == 1) {

                    sourceText = res.get(0);
                    try {
                        translate(sourceText);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return;

                } else {
                    createResultDialog(res).show();
                    // Cleared after the dialog is shown so that result callbacks arriving while it
                    // opens are ignored. Translation then happens when a row is chosen or the
                    // dialog is cancelled.
                    resultsEnabled = false;
                }
            }

            // re-enable result handling shortly after the choice dialog was shown
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resultsEnabled = true;
                }
            }, 100);
        }

        /**
         * Level updates arrive only while audio is being captured, so each one marks the session
         * as listening.
         */
        public void onRmsChanged(float rmsdB) {
            isListening = true;
        }
    }


    /**
     * Cancels the previous toast before showing a new one, so quick messages replace each other
     * instead of queueing. The toast is centred.
     */
    void showToast(String msg, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(HCVT_MainActivity.this, msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The gallery (11) and camera (10) results both open the crop screen with guidelines on. The
     * crop result is then scaled down, scanned for text and placed in the input box. A cancelled
     * pick or capture does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    CropImage.activity(data.getData()).setGuidelines(CropImageView.Guidelines.ON).start(this);
                } else {
                    Toast.makeText(HCVT_MainActivity.this, "Image cannot be loaded", Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                if (photoUri != null) {
                    CropImage.activity(photoUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
                } else {
                    Toast.makeText(HCVT_MainActivity.this, "Image cannot be loaded", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Reads the crop outcome from the returned intent before the result code is checked.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                try {
                    Bitmap selectedImageBit = decodeSampledBitmap(this, resultUri);
                    // Recognition needs both a working recognizer and a decoded bitmap. If either
                    // is missing, the else branch runs.
                    if (textRecognizer.isOperational() && selectedImageBit != null) {
                        Frame imageFrame = new Frame.Builder().setBitmap(selectedImageBit).build();

                        SparseArray<TextBlock> textBlocks = textRecognizer.detect(imageFrame);
                        String blocks = "";

                        // Blocks are joined in SparseArray order with no separator between them.
                        // "Hello" and "World" give "HelloWorld".
                        for (int index = 0; index < textBlocks.size(); index++) {
                            TextBlock textBlock = textBlocks.valueAt(index);
                            blocks = blocks + textBlock.getValue();
                        }
                        if (textBlocks.size() != 0) {
                            // Only fills the input box. Translation waits for the translate
                            // button.
                            inputText.setText(blocks);
                        } else {
                            Toast.makeText(this, "Found nothing in image to scan text",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (!textRecognizer.isOperational()) {
                            new androidx.appcompat.app.AlertDialog.Builder(this)
                                    .setMessage("Can't support text recognizer in your device")
                                    .show();
                        }
                        // Registering a null receiver returns the current sticky storage-low
                        // broadcast, or null if there is none. This checks whether storage is low
                        // without listening for changes.
                        IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                        boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

                        if (hasLowStorage) {
                            Toast.makeText(this, R.string.low_storage_error,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (Exception e) {
                    Toast.makeText(HCVT_MainActivity.this, "Image loading failed!",
                            Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // crop screen reported an error
                Toast.makeText(HCVT_MainActivity.this, "Image loading failed!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inflates the layout, applies the saved language, wires the buttons, binds the recognizer and
     * loads history. The click handlers depend on historyDb, historyAdapter, vibrator and
     * textRecognizer, which are set in this same method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Any failure in reading or parsing the language setting is swallowed, so the screen still
        // opens with the current locale.
        try { applyLanguageSetting(); } catch (Exception e) { }
        new AdManager(HCVT_MainActivity.this).showBannerAd();
        new AdManager(HCVT_MainActivity.this).loadAds();

        inputText = findViewById(R.id.hint_keyboard);
        speakButton = findViewById(R.id.speak_btn);
        galleryButton = findViewById(R.id.camera_btn);
        cameraButton = findViewById(R.id.camera_btn1);
        resultList = findViewById(R.id.lstlistview);
        translateButton = findViewById(R.id.btn_source_speak);
        isListening = false;
        speechAvailable = SpeechRecognizer.isRecognitionAvailable(this.getBaseContext());

        // The recognizer is bound to one named recognition service component, not the system
        // default. When recognition is unavailable, speechRecognizer stays null.
        if (speechAvailable) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this, ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService"));
        } else
            createInstallGoogleDialog().show();

        vibrator = ((Vibrator) getSystemService(VIBRATOR_SERVICE));
        translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts 1 to 1999 characters. Empty input and input of 2000 characters or more
                // each get their own message.
                if (inputText.getText().toString().length() > 0) {
                    if (inputText.getText().toString().length() < 2000) {
                        if (isNetworkAvailable(HCVT_MainActivity.this)) {
                            sourceText = inputText.getText().toString();
                            try {
                                translate(sourceText);
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Failures here are swallowed. This includes getCurrentFocus
                                // returning null when no view has focus, after the request has
                                // already been started.
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            catch (Exception e) {}
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Plz Check Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_limkt_over), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_text), Toast.LENGTH_SHORT).show();
                }
                // Vibrates on every click, whichever branch ran.
                vibrator.vibrate(30L);

            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission gates the gallery. Code 20 lets onRequestPermissionsResult
                // open the picker once it is granted.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    ActivityCompat.requestPermissions(HCVT_MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 20);
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission also gates the camera. Code 21 resumes launchCamera once it
                // is granted.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();

                } else {
                    ActivityCompat.requestPermissions(HCVT_MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 21);

                }

            }

        });

        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Microphone permission gates voice input. recordAudioRequestCode resumes
                // startVoiceInput once it is granted.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    startVoiceInput();
                } else {
                    ActivityCompat.requestPermissions(HCVT_MainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, recordAudioRequestCode);
                }
            }
        });
        inputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputText.setEnabled(true);
                inputText.setClickable(true);
                inputText.setFocusableInTouchMode(true);
                // Asks for the keyboard to show and the window to resize around it while the input
                // box has focus.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
        // History is loaded once here. Later additions go straight into the adapter from
        // onPostExecute.
        historyDb = new TranslationDao(this);
        history = historyDb.getAll();
        historyAdapter = new TranslationAdapter(this, history);
        resultList.setAdapter(historyAdapter);
        // The recognizer is built once and reused for every image. isOperational is checked on
        // each use.
        textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();

        // The two numbers are the library's thresholds for days since install and launch count,
        // after which the rating prompt may appear.
        RateThisApp.Config config = new RateThisApp.Config(3, 5);
        config.setUrl("https://play.google.com/store/apps/details?id=" + getPackageName());
        RateThisApp.init(config);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The result arrays can be empty when the request is interrupted. In that case no
        // follow-up action runs.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 21) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();

            }
        } else if (requestCode == 20) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else if (requestCode == recordAudioRequestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVoiceInput();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counts the launch first, so the check that follows sees the updated count.
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    @Override
    protected void onDestroy() {
        historyAdapter.shutdown();
        super.onDestroy();
    }

}
