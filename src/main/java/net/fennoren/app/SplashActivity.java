/*
 * Shows a login screen that first asks the backend for a message tied to this app build, while a
 * non-cancelable progress dialog is up. If no message comes back and the default shared
 * preferences hold the user key, login runs at once without reading the form. If a message comes
 * back, a dialog shows it, can open its link, and finishes the activity on dismiss when the
 * message is not dismissable. The login button checks both fields for empty text before login
 * copies them into the Metavera instance and asks MetaCache for the driver data. On success the
 * driver is greeted, FennorenActivity starts and this screen finishes; on error Metavera logs out
 * and a toast is shown.
 */
package net.fennoren.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import net.fennoren.app.metavera.Metavera;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.DriversInterestingThings;
import net.fennoren.app.metavera.Return;
import net.fennoren.app.models.VersionMessage;

public class SplashActivity extends AppCompatActivity {

    /**
     * The same progress dialog serves the version check and then every login call, which gives it
     * a new message. Each callback dismisses it only if it is still showing.
     */
    ProgressDialog pDialog;

    /**
     * These fields are filled by ButterKnife.bind in onCreate, which must happen before any
     * listener below touches them.
     */
    @Bind(R.id.tvForgotSomething)
    TextView tvForgotSomething;

    @Bind(R.id.tvLogin)
    TextView tvLogin;

    /**
     * Both inputs are TextInputLayout wrappers: the text is read through getEditText, and errors
     * are shown on the layout itself.
     */
    @Bind(R.id.etUser_id)
    TextInputLayout etUser_id;

    @Bind(R.id.etUser_password)
    TextInputLayout etUser_password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // This call must follow setContentView, because the binder looks the views up in the
        // inflated layout.
        ButterKnife.bind(this);

        pDialog = new ProgressDialog(SplashActivity.this);
        pDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.fennoren_spinner));
        // Because the dialog is not cancelable, the form stays covered until the version response
        // or error dismisses it.
        pDialog.setCancelable(false);
        pDialog.setMessage("Scaldo i motori");
        pDialog.show();

        // The query carries the platform and the integer build number; for example, build 42
        // appends ?os=android&build=42 to the service URL.
        StringRequest versionRequest = new StringRequest(Request.Method.GET, ServicesConfigs.getBackendAPIForService("version_messages") + "?os=android&build=" + Integer.toString(AppController.getVersionNumber()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so every early return below
                        // still leaves the form usable.
                        if (pDialog.isShowing())
                            pDialog.dismiss();

                        // Each string is HTML-unescaped after Gson reads the body as a
                        // VersionMessage array. An empty array means there is no message for this
                        // build. An empty or unreadable body leaves the login form up, as a network
                        // error does.
                        Gson gson = Utils.htmlUnescapingGson();
                        final VersionMessage[] versionMessage;
                        try {
                            versionMessage = gson.fromJson(response, VersionMessage[].class);
                        } catch (JsonSyntaxException e) {
                            return;
                        }
                        // fromJson returns null rather than throwing for an empty body, so this
                        // check keeps the array from being indexed below.
                        if (versionMessage == null)
                            return;

                        if (versionMessage.length == 0)
                        {
                            Context ctx = SplashActivity.this;
                            // Autologin runs only when a stored user key exists; otherwise the
                            // form waits for the login button. login(true) uses whatever user and
                            // password Metavera already holds.
                            if (PreferenceManager.getDefaultSharedPreferences(ctx).contains("__preferences_user_key__"))
                            {
                                login(true);
                            }
                        }
                        else
                        {
                            // Only the first message is shown, and any further entries are
                            // ignored.
                            AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this)
                                    .setTitle(versionMessage[0].title)
                                    .setMessage(versionMessage[0].description)
                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The positive button opens the message link in a
                                            // viewing app. The button also closes the dialog,
                                            // which fires the dismiss listener below.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionMessage[0].link));
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setOnDismissListener( new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // A dismissable value of 0 finishes the activity
                                            // however the dialog is closed, so that message leaves
                                            // no way on to the login form.
                                            if (versionMessage[0].dismissable.intValue() == 0)
                                                SplashActivity.this.finish();
                                        }
                                    })
                                    .show();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only informs the user: the form stays usable and no autologin
                // is tried.
                Toast.makeText(SplashActivity.this, R.string.check_connection, Toast.LENGTH_SHORT).show();

                if (pDialog.isShowing())
                    pDialog.dismiss();

            }
        });

        // The request is queued and runs asynchronously; onCreate goes on to wire the click
        // listeners while it is pending.
        AppController.addToRequestQueue(versionRequest);

        tvForgotSomething.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item order matters: index 0 is the user id and index 1 the password,
                // matching the order of the url array in the click handler.
                final CharSequence[] fogotableItems =
                        {
                                getResources().getString(R.string.user_id),
                                getResources().getString(R.string.user_password)
                        };

                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle(getResources().getString(R.string.what_you_have_forgot));
                builder.setItems(fogotableItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url[] =  {
                            "https://prenota.autonoleggio.example/index.php?mv_action=member_id",
                            "https://prenota.autonoleggio.example/index.php?mv_action=password"
                        };

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // which is the index of the tapped item, so it picks the page for a
                        // forgotten user id or password.
                        i.setData(Uri.parse(url[which]));
                        startActivity(i);
                    }
                });
                builder.show();
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userInputIsOk = true;

                // Old errors are cleared first, so a field that has since been filled loses its
                // message. Their text goes too, or setError would skip the same text on the next tap.
                etUser_id.setErrorEnabled(false);
                etUser_password.setErrorEnabled(false);
                etUser_id.setError(null);
                etUser_password.setError(null);

                // Both fields are checked before anything is decided, so if both are empty, one
                // tap marks each with its own error.
                if (etUser_id.getEditText().getText().toString().equals(""))
                {
                    etUser_id.setError(getResources().getString(R.string.compile_this));
                    userInputIsOk = false;
                }

                if (etUser_password.getEditText().getText().toString().equals(""))
                {
                    etUser_password.setError(getResources().getString(R.string.compile_this));
                    userInputIsOk = false;
                }

                // login runs only when neither field was empty.
                if (userInputIsOk)
                    login(false);
            }
        });
    }

    /**
     * With autologin true, the credentials Metavera already holds are kept; with false, the typed
     * user id and password are copied into it first. The outcome arrives through the Return
     * callback.
     */
    private void login(boolean autologin)
    {
        // This reuses the shared dialog, which the version response has already dismissed.
        pDialog.setMessage(getResources().getString(R.string.access_attempt));
        pDialog.show();

        if (!autologin) {
            Metavera.getInstance().setUser(etUser_id.getEditText().getText().toString());
            Metavera.getInstance().setPassword(etUser_password.getEditText().getText().toString());
        }

        MetaCache.getInstance().getDriversIntrestingThings(new Return<DriversInterestingThings>() {
            @Override
            public void onReturn(DriversInterestingThings object) {

                if (pDialog.isShowing())
                    pDialog.dismiss();

                // The greeting reads the driver name from the configuration of the returned data.
                Toast.makeText(SplashActivity.this, getResources().getString(R.string.welcome_back) + ", " + object.configuration.driverName + "!", Toast.LENGTH_LONG).show();

                Intent mainIntent = new Intent(SplashActivity.this, FennorenActivity.class);
                SplashActivity.this.startActivity(mainIntent);

                // Finishing removes the login screen from the back stack, so Back from the main
                // screen does not return to it.
                finish();
            }

            @Override
            public void onError(MetaveraError error) {

                // Any error, not only bad credentials, logs the user out and shows the wrong user
                // or password message.
                Metavera.getInstance().logOut();

                if (pDialog.isShowing())
                    pDialog.dismiss();

                Toast.makeText(SplashActivity.this, getResources().getString(R.string.user_pw_error), Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here and nothing else is done.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
