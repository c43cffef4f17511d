/*
 * Lets the user record a refuel at one gas station, with liters, amount, fuel type and an optional
 * receipt photo, and sends it to the backend. onCreate reads the station from the launching
 * intent, fills the header views and the fuel-type spinner, and wires the buttons. The photo path
 * runs dispatchTakePictureIntent, then the camera, then onActivityResult, then setPic or
 * removePic. mPhotoFile and mCurrentPhotoPath are kept across re-creation by onSaveInstanceState.
 * Confirming runs wantToSend, then saveToServer, registerRefuel and uploadPhoto in turn; each step
 * starts the next from its success callback, while one progress dialog stays up until the chain
 * ends or a step fails.
 */
package net.fennoren.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennoren.app.metavera.Metavera;
import net.fennoren.app.models.AuthCode;
import net.fennoren.app.models.GasStation;

import org.apache.commons.lang3.StringEscapeUtils;

public class ProvisionActivity extends AppCompatActivity{
    @Bind(R.id.navigation_toolbar) Toolbar toolbar;
    @Bind(R.id.tvGasStationName)
    TextView tvGasStationName;
    @Bind(R.id.tvGasStationLocation)
    TextView tvGasStationLocation;
    @Bind(R.id.ivDeleteImage)
    ImageView ivDeleteImage;
    @Bind(R.id.ivGasStation)
    ImageView ivGasStation;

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

    @Bind(R.id.etLiters)
    EditText etLiters;
    @Bind(R.id.etMoney)
    EditText etMoney;

    @Bind(R.id.sFuelType)
    Spinner sFuelType;

    /**
     * Station passed in by the launching intent. Its nid, title, address, image and fuel_types
     * fill the screen and the request.
     */
    GasStation mGasStation;
    /**
     * Shared by all three network steps. Each error listener and the final success listener
     * dismiss it.
     */
    ProgressDialog pDialog;

    /**
     * Null means no receipt photo. wantToSend and the upload's params check it, and removePic
     * deletes the file and resets it.
     */
    File mPhotoFile = null;

    /**
     * A "file:" URI string for the photo, read back by loadBitmapFromUri.
     */
    String mCurrentPhotoPath;

    /**
     * Request code that onActivityResult matches.
     */
    static final int REQUEST_TAKE_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The camera may outlive this instance, so the photo's file and path come back with the
            // saved state.
            if (savedInstanceState != null) {
                mPhotoFile = (File) savedInstanceState.getSerializable("photoFile");
                mCurrentPhotoPath = savedInstanceState.getString("photoPath");
            }
            Intent intent = getIntent();
            // getExtras() must not be null and must hold a "gasstation" parcelable, or the
            // activity fails before showing anything.
            mGasStation = intent.getExtras().getParcelable("gasstation");
            // Splits on commas with any surrounding whitespace, so "Diesel , GPL" gives the two
            // spinner entries "Diesel" and "GPL".
            List<String> fuelTypes = Arrays.asList(mGasStation.fuel_types.split("\\s*,\\s*"));

            setContentView(R.layout.activity_provision);
            // Must follow setContentView, because binding looks the views up in the inflated
            // layout; every @Bind field stays null before this call.
            ButterKnife.bind(this);

            pDialog = new ProgressDialog(this);
            pDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.fennoren_spinner));
            // Not cancelable, so the user cannot close it while requests run; only the request
            // callbacks dismiss it.
            pDialog.setCancelable(false);

        /*
        This adds the native action bar to the view
         */
            setSupportActionBar(toolbar);
            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         finish();
                                                     }
            });

            setTitle(getResources().getString(R.string.provision));

            tvGasStationLocation.setText(mGasStation.address.safe_value);
            tvGasStationName.setText(mGasStation.title);

            // Picasso loads the station image asynchronously into the header view.
            AppController.getPicasso().load(mGasStation.image).into(ivGasStation);

            tvSetPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dispatchTakePictureIntent();
                }
            });

            ivDeleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removePic();
                }
            });

            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wantToSend();
                }
            });

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, fuelTypes);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sFuelType.setAdapter(dataAdapter);

            // A photo taken before the screen was re-created shows again.
            if (mPhotoFile != null && mPhotoFile.length() > 0)
                setPic();
    }

    private void wantToSend(){
        // Both text fields must be non-empty; a value of only spaces passes this check.
        if(!etMoney.getText().toString().equals("") && !etLiters.getText().toString().equals("")) {
            // Without a photo the user chooses: "Si" opens the camera and leaves sending for a
            // later confirm, and "No" sends with no ticket image.
            if(mPhotoFile == null){
                new AlertDialog.Builder(this)
                        .setTitle("Nessuna foto inserita")
                        .setMessage("Vuoi inserire la foto della ricevuta?")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dispatchTakePictureIntent();
                            }})
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                saveToServer();
                            }})
                        .show();
            } else {
                saveToServer();
            }
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Errore")
                    .setMessage("Compila tutti i campi!")
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                // Creates the target file before the camera runs. The camera app writes the
                // full-size picture into it through EXTRA_OUTPUT.
                mPhotoFile = createImageFile();
            } catch (IOException ex) {}

            // Continue only if the File was successfully created
            if (mPhotoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture goes to removePic, which deletes the empty file created for it.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // setPic only schedules the load; the bitmap is read once ivPhoto has been laid out.
            setPic();
        } else {
            removePic();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back. File is Serializable, so it fits in
        // the Bundle.
        outState.putSerializable("photoFile", mPhotoFile);
        outState.putString("photoPath", mCurrentPhotoPath);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile appends a random part to this prefix, so two photos taken in the same
        // second still get distinct names.
        String imageFileName = "FENNOREN_" + timeStamp + "_";
        // Uses the shared public Pictures directory on external storage, where the camera app can
        // write the file.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Shows the new file's name in the preview even before the picture exists.
        tvImageName.setText(image.getName());

        // Save a file: path for loading the photo later
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }



    private Bitmap generateScaledBitmap(Bitmap in){
        // Fits the picture within 750 by 750 before upload.
        return generateScaledBitmap(in, 750, 750);
    }

    private Bitmap generateScaledBitmap(Bitmap in, int maxWidth, int maxHeight){

        // Picks the smaller ratio so both sides fit and the aspect ratio is kept. A 3000 by 2000
        // photo fitted into 750 by 750 gives min(0.25, 0.375) = 0.25 and a 750 by 500 result.
        // Smaller images are enlarged: 500 by 500 becomes 750 by 750.
        float scale = Math.min(((float) maxWidth / in.getWidth()), ((float) maxHeight / in.getHeight()));

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // The last argument turns on filtering for smoother scaling.
        Bitmap scaledBitmap = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), matrix, true);

        return scaledBitmap;
    }

    private String bitmapToBase64(Bitmap in){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail and gives the largest JPEG.
        in.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // Base64.DEFAULT wraps the encoded text with line breaks.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Reads the photo from mCurrentPhotoPath through the content resolver, which accepts the
     * stored file: URI. Any IOException, such as a missing file, leaves the result null, and
     * decodeStream also returns null for data it cannot decode.
     */
    private Bitmap loadBitmapFromUri(String imagePath){
        Bitmap bm = null;
        if (imagePath == null) imagePath = mCurrentPhotoPath;
        try {
            InputStream stream = getContentResolver().openInputStream(Uri.parse(mCurrentPhotoPath));
            bm = BitmapFactory.decodeStream(stream, null, null);
            stream.close();
        } catch (IOException e) { }
        return bm;
    }

    private void removePic(){
        if(mPhotoFile != null){
            // Deleting the file and clearing the field together restore the no-photo state that
            // wantToSend and the upload check.
            mPhotoFile.delete();
            mPhotoFile = null;
        }

        // Swaps back to the take-photo prompt and hides the preview block.
        tvSetPhoto.setVisibility(View.VISIBLE);
        rlImage.setVisibility(View.GONE);
    }

    private void setPic() {
        tvSetPhoto.setVisibility(View.GONE);
        rlImage.setVisibility(View.VISIBLE);

        // Width and height are zero until layout, so the load waits for a layout pass in which the
        // view has a measured height.
        ViewTreeObserver vto = ivPhoto.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int viewHeight = ivPhoto.getMeasuredHeight();
                if (viewHeight > 0) {
                    // Wait until the layout pass is done
                    int targetW = ivPhoto.getWidth();
                    int targetH = ivPhoto.getHeight();


                    // Scales to the view's own size, fitting inside it with the aspect ratio kept.
                    Bitmap scaledBitmap = generateScaledBitmap(loadBitmapFromUri(mCurrentPhotoPath), targetW, targetH);

                    ivPhoto.setImageBitmap(scaledBitmap);

                    // Remove this listener so the image is only loaded once
                    ivPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

    }

    /**
     * First step: fetches a token with a GET and passes the raw response body to registerRefuel as
     * the CSRF token.
     */
    private void saveToServer(){
        pDialog.setMessage("Richiedo il codice di auth...");
        // Stays shown through all three requests.
        pDialog.show();
        final StringRequest tokenRequest = new StringRequest(Request.Method.GET, ServicesConfigs.getBackendAPIForService("token"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("TOKEN", "token received");
                        registerRefuel(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ProvisionActivity.this, "ERROR AUTHCODE: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        });
        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread.
        AppController.addToRequestQueue(tokenRequest);
    }

    /**
     * Second step: posts the refuel as form fields, with the token in the X-CSRF-Token header.
     */
    private void registerRefuel(final String token){
        pDialog.setMessage("Registro il rifornimento...");
        // The URL is the service base plus the path that Metavera gives for external auth.
        final StringRequest refuelRequest = new StringRequest(Request.Method.POST, ServicesConfigs.getBackendAPIForService("fennoren_rifornimento") + Metavera.getInstance().pathForExternalAuth(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        // The body is unescaped from HTML entities before Gson reads it into
                        // AuthCode, so an entity such as &quot; becomes a quote the JSON parser
                        // accepts.
                        AuthCode authCode = gson.fromJson(StringEscapeUtils.unescapeHtml4(response), AuthCode.class);
                        // The returned code becomes part of the upload URL path in uploadPhoto.
                        uploadPhoto(authCode.code);
                        Log.d("CODE", "M:" + authCode.code + "R: " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ProvisionActivity.this, "ERROR RIF: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // The plate comes from the current reservation held in MetaCache, so a reservation
                // must exist at this point.
                params.put("plate", MetaCache.getInstance().currentReservation.entityStack.vehicle.plate);
                params.put("fuel_type", sFuelType.getSelectedItem().toString());
                params.put("amount", etMoney.getText().toString());
                params.put("quantity", etLiters.getText().toString());
                params.put("dealer_id", mGasStation.nid);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("X-CSRF-Token", token);
                return params;
            }
        };
        AppController.addToRequestQueue(refuelRequest);
    }

    /**
     * Third step: posts the receipt to a path built from the code that registerRefuel received, as
     * base + code + "/upload_ticket".
     */
    private void uploadPhoto(final String code){
        pDialog.setMessage("Faccio cose...");
        final StringRequest uploadRequest = new StringRequest(Request.Method.POST, ServicesConfigs.getBackendAPIForService("fennoren_rifornimento") + code + "/upload_ticket",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("RES", response);
                        if (pDialog.isShowing())
                            pDialog.dismiss();

                        // Success ends the screen: both the "Chiudi" button and any dismissal of
                        // the dialog call finish.
                        new AlertDialog.Builder(ProvisionActivity.this)
                                .setTitle("Inserimento completato")
                                .setMessage("Grazie per avere registrato il rifornimento")
                                .setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }})
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        finish();
                                    }
                                })
                                .show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ProvisionActivity.this, "ERROR LOAD: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                if(mPhotoFile != null){
                    params.put("ticket_data", bitmapToBase64(generateScaledBitmap(loadBitmapFromUri(null))));
                }
                return params;
            }
        };
        AppController.addToRequestQueue(uploadRequest);
    }
}
