/*
 * Gets a separate payroll access token by forcing an interactive Microsoft sign-in for the mail of
 * the user already held in the shared session, then opens NominasActivity. A tap on the button
 * runs onClickBtnNominas, which swaps the button for a loading animation, builds a
 * PublicClientApplication from the configured client id and authority, and passes the callback
 * from getAuthInteractiveCallback to acquireToken. When the access token is non-empty, the
 * callback stores it in the session under SESSION_USER_TOKEN_SP and starts NominasActivity. An
 * empty token, an error or a cancel brings the button back for a retry. Back navigation goes to
 * HomeActivity.
 */
package com.dravenix.onecorporative;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.airbnb.lottie.LottieAnimationView;
import com.dravenix.onecorporative.dto.OneUserDto;
import com.dravenix.onecorporative.utils.ConfigUtils;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.UiBehavior;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;

public class LoginNominasActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    private Button btnLoginNominas;
    /**
     * login.tenant fills the {0} placeholder of login.authority. Both values are read once per
     * activity instance.
     */
    private String LOGINAUTHORITY =  ConfigUtils.getProperty("login.authority", ConfigUtils.getProperty("login.tenant"));
    private String LOGINCLIENTID = ConfigUtils.getProperty("login.clientid");
    /**
     * The single scope read from scope_sp is requested for the payroll token, apart from the Graph
     * scope that MainActivity uses at startup.
     */
    private String[] SCOPES = { ConfigUtils.getProperty("scope_sp") };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_nomina);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The toolbar's up arrow goes through onBackPressed, so it also relaunches HomeActivity.
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    public void onClickBtnNominas(View view){

        // Hiding the button first means a second tap cannot start another sign-in while this one
        // is running.
        cambiarEstadoInvisible();

        PublicClientApplication application = new PublicClientApplication(getApplicationContext(),LOGINCLIENTID,LOGINAUTHORITY);

        // Precondition: SESSION_USER must already hold a OneUserDto, put there by MainActivity's
        // Graph success callback, because its mail is read on the next line.
        OneUserDto oneUser = (OneUserDto) OneCorporativeApp.getSession().get(OneCorporativeApp.SESSION_USER);

        // FORCE_LOGIN makes the user enter credentials again even when an account is cached. The
        // mail is passed as the login hint, and null means no extra query parameters.
        application.acquireToken(this,SCOPES,oneUser.getMail(),UiBehavior.FORCE_LOGIN,null,getAuthInteractiveCallback());
    }

    private AuthenticationCallback getAuthInteractiveCallback() {

        return new AuthenticationCallback() {

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                Log.d(TAG, "Successfully authenticated");
                Log.d(TAG, "ID Token: " + authenticationResult.getIdToken());

                String token = authenticationResult.getAccessToken();
                // Only a non-null, non-empty access token counts as success. Anything else
                // restores the button so the user can try again.
                if(token != null && !token.isEmpty()) {

                    // Keeps the loading animation on screen while NominasActivity starts.
                    cambiarEstadoInvisible();

                    // The token lives only in the static session map, so it stays readable under
                    // this key until the session is cleared or the process ends.
                    OneCorporativeApp.getSession().put(OneCorporativeApp.SESSION_USER_TOKEN_SP, token);


                    Intent intent = new Intent(app.getApplicationContext(), NominasActivity.class);

                    startActivity(intent);

                }
                else {
                    cambiarEstadoVisible();
                }

            }


            @Override
            public void onError(MsalException exception) {

                Log.d(TAG, "Authentication failed: " + exception.toString());

                if (exception instanceof MsalClientException) {
                    //This means errors happened in the sdk itself, could be network, Json parse, etc. Check MsalError.java for detailed errors.
                } else if (exception instanceof MsalServiceException) {
                    //This means something is wrong when the sdk is communication to the service, mostly likely it's the client configuration.
                }
                // Every error type ends the same way: the button is shown again so the user can
                // retry.
                cambiarEstadoVisible();

            }

            @Override

            public void onCancel() {

                Log.d(TAG, "User cancelled login.");
                cambiarEstadoVisible();

            }

        };

    }

    /**
     * Loading state: the animation is shown and the button hidden. The views are looked up on
     * every call, so this works whenever the layout is set.
     */
    private void cambiarEstadoInvisible() {
        btnLoginNominas = findViewById(R.id.btn_loginNominas);
        final LottieAnimationView animationView = findViewById(R.id.animation_view_logo_black);
        animationView.setVisibility(View.VISIBLE);
        btnLoginNominas.setVisibility(View.INVISIBLE);

    }

    /**
     * Reverses cambiarEstadoInvisible: the button comes back and the animation is hidden.
     */
    private void cambiarEstadoVisible() {
        btnLoginNominas = findViewById(R.id.btn_loginNominas);
        final LottieAnimationView animationView = findViewById(R.id.animation_view_logo_black);
        animationView.setVisibility(View.INVISIBLE);
        btnLoginNominas.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity. HomeActivity is then started explicitly, so
        // back leads there whatever the back stack holds.
        super.onBackPressed();
        Intent intent = new Intent(app.getApplicationContext(), HomeActivity.class);
        startActivity(intent);
    }
}
