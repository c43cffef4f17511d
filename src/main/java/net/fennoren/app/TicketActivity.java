/*
 * A screen for filing an issue ticket. It loads the issue types from the backend into a spinner.
 * The user enters a description and a location, which can be picked from geocoded GPS addresses,
 * and may take a camera photo into a file. Sending takes two requests. saveToServer posts the
 * ticket as JSON and gets back a code, and uploadPhoto posts the photo as a base64 form field to a
 * URL built from that code. The capture flow, the preview, the saved instance state and the upload
 * all share mPhotoFile and mCurrentPhotoPath. One progress dialog spans every request.
 */
package net.fennoren.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fennoren.app.metavera.Metavera;
import net.fennoren.app.models.AuthCode;
import net.fennoren.app.models.IssueInsertData;
import net.fennoren.app.models.IssueType;

import org.apache.commons.lang3.StringEscapeUtils;

public class TicketActivity extends AppCompatActivity {
    /**
     * onActivityResult treats only this request code with RESULT_OK as a successful capture.
     */
    static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * Holds a "file:" URI string for the capture file. createImageFile sets it, and
     * loadBitmapFromUri opens it.
     */
    String mCurrentPhotoPath;
    /**
     * A single non-cancelable dialog reused for loading types, registering the ticket and
     * uploading. Its message is changed at each step.
     */
    ProgressDialog pDialog;

    GPSTracker mGps;

    @Bind(R.id.navigation_toolbar)
    Toolbar toolbar;

    @Bind(R.id.ivDeleteImage)
    ImageView ivDeleteImage;

    @Bind(R.id.ivReceipt)
    ImageView ivPhoto;

    @Bind(R.id.tvSetPhoto)
    TextView tvSetPhoto;

    @Bind(R.id.tvConfirm)
    TextView tvConfirm;

    @Bind(R.id.tvImageName)
    TextView tvImageName;

    @Bind(R.id.rlImage)
    RelativeLayout rlImage;

    @Bind(R.id.etDescription)
    EditText etDescription;

    @Bind(R.id.etLocation)
    EditText etLocation;

    @Bind(R.id.sIssueType)
    Spinner sIssueType;

    @Bind(R.id.ivLocateMe)
    ImageView ivLocateMe;

    /**
     * Non-null from the moment a capture file is created until removePic runs. It decides whether
     * wantToSend asks about a photo and whether the upload carries an image.
     */
    File mPhotoFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may outlive this instance, so the photo's file and path come back with the
        // saved state.
        if (savedInstanceState != null) {
            mPhotoFile = (File) savedInstanceState.getSerializable("photoFile");
            mCurrentPhotoPath = savedInstanceState.getString("photoPath");
        }
        setContentView(R.layout.activity_ticket);
        // Fills the @Bind fields through the generated binder. It must follow setContentView,
        // because the views are looked up in the layout set there.
        ButterKnife.bind(this);
        pDialog= new ProgressDialog(this);
        pDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.fennoren_spinner));
        pDialog.setCancelable(false);

        this.setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle("Segnalazione");

        tvSetPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

        ivDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePic();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location updates end as soon as confirm is pressed, whether or not the form then
                // passes validation.
                mGps.stopUsingGPS();
                wantToSend();
            }
        });

        // The dialog blocks the screen until the issue-type request succeeds or fails.
        pDialog.setMessage("Apro il cruscotto...");
        pDialog.show();
        StringRequest issueTypesRequest = new StringRequest(Request.Method.GET, ServicesConfigs.getBackendAPIForService("user_issue_types"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each string is HTML-unescaped after parsing. Spinner entries are the names in
                // server order, and the ticket body later sends the selected name.
                Gson gson = Utils.htmlUnescapingGson();
                IssueType[] issueTypes = gson.fromJson(response, IssueType[].class);
                List<String> categories = new ArrayList<String>();

                for(int i = 0; i<issueTypes.length; i++)
                    categories.add(issueTypes[i].name);

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(TicketActivity.this, android.R.layout.simple_spinner_item, categories);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sIssueType.setAdapter(dataAdapter);
                if (pDialog.isShowing())
                        pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TicketActivity.this, R.string.check_connection, Toast.LENGTH_SHORT).show();
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        });
        // The request runs asynchronously. Until its response sets the adapter, the spinner has no
        // selected item, so wantToSend rejects the form.
        AppController.addToRequestQueue(issueTypesRequest);
        // This is created before the locate button gets its listener, so the click handler always
        // finds a tracker.
        mGps = new GPSTracker(TicketActivity.this);
        ivLocateMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // With location off, getLocation returns null and so does the conversion, and
                    // showResultDialog then shows the "retrying" toast.
                    showResultDialog(convertLocationToString(getLocation()));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed lookup found nothing, and its toast says so.
                    showResultDialog(new ArrayList<String>());
                }
            }
        });

        // A photo taken before the screen was re-created shows again.
        if (mPhotoFile != null && mPhotoFile.length() > 0)
            setPic();
    }

    /**
     * Handles three cases. A null list shows the "retrying" toast, and an empty list shows the
     * "sorry" toast. Otherwise a dialog lists the addresses, and the one chosen is written into
     * etLocation.
     */
    public void showResultDialog(ArrayList<String> addresses){
        if(addresses != null)
        {
            // setItems needs an array, so the list is copied in the same order. That way the
            // clicked index maps back to the list.
            final CharSequence[] addressesChars = new CharSequence[addresses.size()];
            for(int i = 0; i < addresses.size(); i++)
                addressesChars[i] = addresses.get(i);
            if(addressesChars.length == 0)
                Toast.makeText(this, "Spiacente, impossibile recuperare la posizione al momento, riprova", Toast.LENGTH_SHORT).show();
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Seleziona il tuo indirizzo");
                builder.setItems(addressesChars, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        etLocation.setText(addresses.get(which));
                    }
                });
                builder.show();
            }
        }
        else
            Toast.makeText(this, "Tento di aggiornare la posizione", Toast.LENGTH_SHORT).show();

    }

    /**
     * Returns the tracker's current coordinates. When the tracker cannot provide a location, it
     * shows the settings alert and returns null.
     */
    public LatLng getLocation(){
        LatLng pos = null;
        if (mGps.canGetLocation()) {

            double latitude = mGps.getLatitude();
            double longitude = mGps.getLongitude();
            pos = new LatLng(latitude, longitude);

        } else {
            mGps.showSettingsAlert();
        }
        return pos;
    }

    /**
     * Asks for at most 3 geocoder results. Each entry is "addressLine locality postalCode". A null
     * field shows up as the text "null" through string concatenation.
     */
    public ArrayList<String> convertLocationToString(LatLng coordinates) throws IOException {
        if(coordinates == null)
            return null;
        // Uses the device's default locale. An IOException from the lookup reaches the locate
        // button's handler, which shows the empty-result toast.
        Geocoder geocoder  = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = geocoder.getFromLocation(coordinates.latitude,
                coordinates.longitude, 3);

        ArrayList<String> addressesArray = new ArrayList<String>();
        for(int i = 0; i < addresses.size(); i++)
        {
            String address = addresses.get(i).getAddressLine(0);
            String city = addresses.get(i).getLocality();
            String cap = addresses.get(i).getPostalCode();

            // For example, address line "A", locality "B" and postal code "C" give "A B C".
            addressesArray.add(address + " " + city + " " + cap);
        }
        return addressesArray;
    }

    /**
     * Checks the form, then either sends it or, when there is no photo, asks first. Answering "Si"
     * only starts the camera. The ticket is sent on a later confirm, after the photo is back.
     */
    private void wantToSend(){

        // Both fields and an issue type are required. Whitespace-only text counts as filled in.
        if(etLocation.getText().toString().equals("") || etDescription.getText().toString().equals("") || sIssueType.getSelectedItem() == null) {
            new AlertDialog.Builder(this)
                    .setTitle("Errore")
                    .setMessage("Compila tutti i campi!")
                    .setPositiveButton("OK", null)
                    .show();
        }
        else {
            if (mPhotoFile == null) {
                new AlertDialog.Builder(this)
                        .setTitle("Nessuna foto inserita")
                        .setMessage("Vuoi inserire una foto?")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dispatchTakePictureIntent();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                saveToServer();
                            }
                        }).show();
            } else {
                saveToServer();
            }
        }
    }

    /**
     * Runs only when some activity can handle the capture intent. The camera writes the full-size
     * image to the file passed as EXTRA_OUTPUT. If createImageFile throws, the assignment is
     * skipped and mPhotoFile keeps its previous value, and the camera starts only if that value is
     * non-null.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                mPhotoFile = createImageFile();
            } catch (IOException ex) {
            }
            if (mPhotoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(mPhotoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome, such as a cancelled capture, deletes the file made for it and shows
        // the photo prompt again.
        if(requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK)
            setPic();
        else
            removePic();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, so the file set up before the camera opened is still known when
        // the result arrives.
        outState.putSerializable("photoFile", mPhotoFile);
        outState.putString("photoPath", mCurrentPhotoPath);
    }

    private File createImageFile() throws IOException {
        // The timestamp has second resolution. createTempFile adds a random part, giving
        // FENNOREN_<yyyyMMdd_HHmmss>_<random>.jpg, so two shots in the same second do not collide.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "FENNOREN_" + timeStamp + "_";
        // Photos go to the shared public Pictures directory on external storage.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // The label shows the file name as soon as the file exists, before any photo is taken.
        tvImageName.setText(image.getName());
        // The "file:" prefix makes this a URI string that Uri.parse and the content resolver can
        // open.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * The upload uses a 750 by 750 box.
     */
    private Bitmap generateScaledBitmap(Bitmap in){
        return generateScaledBitmap(in, 750, 750);
    }

    private Bitmap generateScaledBitmap(Bitmap in, int maxWidth, int maxHeight){
        // One factor keeps the aspect ratio. For example, 3000x2000 into 750x750 gives min(0.25,
        // 0.375) = 0.25, which is 750x500. A smaller image is enlarged: 500x300 gives min(1.5,
        // 2.5) = 1.5, which is 750x450.
        float scalingFactor = Math.min((float)maxWidth/in.getWidth(), (float)maxHeight/in.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scalingFactor,scalingFactor);
        // The last argument turns on filtering, which smooths the scaled result.
        return Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(),
                matrix, true);
    }

    private String bitmapToBase64(Bitmap in){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes at JPEG quality 100. Base64.DEFAULT breaks the output into lines.
        in.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Decodes the image at mCurrentPhotoPath through the content resolver. It returns null if
     * opening fails with an IOException or if the data cannot be decoded.
     */
    private Bitmap loadBitmapFromUri(String in){
        if(in==null)
            in = mCurrentPhotoPath;
        Bitmap bitmap = null;
        try {
            InputStream stream = getContentResolver().openInputStream(Uri.parse(mCurrentPhotoPath));
            bitmap = BitmapFactory.decodeStream(stream, null, null);
            stream.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Deletes the capture file and forgets it, then swaps the preview back for the "set photo"
     * prompt. mCurrentPhotoPath and the file-name label are left as they are.
     */
    private void removePic(){
        if(mPhotoFile!=null) {
            mPhotoFile.delete();
            mPhotoFile = null;
        }
        tvSetPhoto.setVisibility(View.VISIBLE);
        rlImage.setVisibility(View.GONE);

    }

    /**
     * The preview is scaled to the ImageView's size, which is only known after layout. The
     * listener therefore waits for a layout pass in which the view has a height above zero.
     */
    private void setPic() {
        tvSetPhoto.setVisibility(View.GONE);
        rlImage.setVisibility(View.VISIBLE);
        ViewTreeObserver vto = ivPhoto.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int h = ivPhoto.getMeasuredHeight();
                if (h > 0) {
                    // Get the dimensions of the View
                    int targetW = ivPhoto.getWidth();
                    int targetH = ivPhoto.getHeight();
                    // The bitmap is fitted into the view's measured box, using the same
                    // aspect-preserving scaling as the upload.
                    Bitmap bm = generateScaledBitmap(loadBitmapFromUri(mCurrentPhotoPath), targetW, targetH);
                    ivPhoto.setImageBitmap(bm);
                    // The listener is removed once the image is set, so later layout passes do not
                    // decode the file again.
                    ivPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Step one. The progress dialog stays up through uploadPhoto and is only dismissed on an error or
     * on final success.
     */
    private void saveToServer() {
        pDialog.setMessage("Registro il ticket...");
        pDialog.show();
        Log.d("TICKET", ServicesConfigs.getBackendAPIForService("fennoren_segnalazione") + Metavera.getInstance().pathForExternalAuth());
        // The URL is the service base followed by the path from the external-auth helper.
        StringRequest ticketRequest = new StringRequest(Request.Method.POST, ServicesConfigs.getBackendAPIForService("fennoren_segnalazione") + Metavera.getInstance().pathForExternalAuth(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                // The response is HTML-unescaped and then parsed. Its code identifies the new
                // ticket in the upload URL.
                AuthCode authCode = gson.fromJson(StringEscapeUtils.unescapeHtml4(response),AuthCode.class);
                // The upload runs even without a photo. The success dialog appears only after this
                // second request succeeds.
                uploadPhoto(authCode.code);
                Log.d("CODE","M:"+authCode.code + "R: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TicketActivity.this, R.string.check_connection, Toast.LENGTH_SHORT).show();
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley builds the body when it sends the request, so it reads the form and the
                // current reservation's vehicle plate at that moment.
                IssueInsertData data = new IssueInsertData(MetaCache.getInstance().currentReservation.entityStack.vehicle.plate, sIssueType.getSelectedItem().toString(), etDescription.getText().toString(), etLocation.getText().toString());
                Gson gson = new Gson();
                String json = gson.toJson(data);
                Log.d("TICKET", json);
                // getBytes uses the platform default charset, which on Android is UTF-8 and
                // matches the declared content type.
                return json.getBytes();
            }
        };
        AppController.addToRequestQueue(ticketRequest);
    }

    private void uploadPhoto(String code) {
        pDialog.setMessage("Faccio cose...");
        // The URL is the service base, then the code from saveToServer, then "/upload_ticket".
        StringRequest uploadRequest = new StringRequest(Request.Method.POST, ServicesConfigs.getBackendAPIForService("fennoren_segnalazione") + code + "/upload_ticket", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("RES",response);
                if (pDialog.isShowing())
                    pDialog.dismiss();
                // The "Chiudi" button and any dismissal both close the screen.
                new AlertDialog.Builder(TicketActivity.this)
                        .setTitle("Inserimento completato")
                        .setMessage("Grazie per avere inserito il ticket, uno dei nostri addetti lo esaminer\u00e0 a breve")
                        .setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        }).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TicketActivity.this, R.string.check_connection, Toast.LENGTH_SHORT).show();
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends no extra headers.
                HashMap<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // Volley sends these params as a form body. Without a photo the body is empty.
                // With one, the image is decoded again from its file, fitted into 750x750,
                // compressed to JPEG and base64-encoded.
                HashMap<String, String> params = new HashMap<>();
                // Post the image if present
                if(mPhotoFile!=null)
                    params.put("ticket_data", bitmapToBase64(generateScaledBitmap(loadBitmapFromUri(null))));

                return params;
            }
        };
        AppController.addToRequestQueue(uploadRequest);

    }

}
