/*
 * Startup screen. It checks the published app version, signs the user in with MSAL, loads their
 * Graph profile, photo and groups into the shared session, and opens HomeActivity. onCreate
 * compares the version returned by SharepointService with the fixed string 2.7.8. A mismatch shows
 * an update dialog; a match, or no version info, goes to clickInicio, which either starts login at
 * once or shows the start button. loginV1 resets cached state, creates the PublicClientApplication
 * kept in authenticationContext, and asks for a token silently for the first cached account,
 * falling back to an interactive prompt. getAuthCallback stores the token, fetches the user
 * through Graph and navigates; errors and cancels restore the button.
 */
package com.dravenix.onecorporative;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dravenix.onecorporative.dto.OneUserDto;
import com.dravenix.onecorporative.dto.VersionDto;
import com.dravenix.onecorporative.integration.SharepointServiceI;
import com.dravenix.onecorporative.integration.impl.SharepointService;
import com.dravenix.onecorporative.utils.ConfigUtils;
import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.DefaultClientConfig;
import com.microsoft.graph.core.IClientConfig;
import com.microsoft.graph.extensions.GraphServiceClient;
import com.microsoft.graph.extensions.IGraphServiceClient;
import com.microsoft.graph.extensions.User;
import com.microsoft.graph.http.IHttpRequest;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * The last Graph access token, kept static so the Graph success callback can pass it to
     * SharepointService for the photo and group requests.
     */
    public static String token;

    public static String refreshToken;

    /**
     * Created in loginV1. onActivityResult forwards the interactive redirect to it, so it has to
     * exist before an interactive prompt returns.
     */
    public PublicClientApplication authenticationContext;
    TextView verdana;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hides the action bar so the startup layout fills the screen.
        getSupportActionBar().hide();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts in the loading state: the animation is visible and the start button stays hidden
        // until the version check decides what comes next.
        ctrStartButton(false);

        verdana = findViewById(R.id.txtcultivando);
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/verdana.ttf");
        verdana.setTypeface(myCustomFont);

        TextView version = findViewById(R.id.versionApp);
        version.setText("2.7.8");


        VersionDto versionActualizada = SharepointService.getInstance().getLastVersion();
        // A null result means no version info, so the check is skipped and clickInicio runs
        // directly.
        if(versionActualizada != null) {
            String version_app = "2.7.8";
            // The comparison is a plain case-insensitive string match, so any difference counts as
            // outdated. For example, a server value of 2.7.9 against 2.7.8 shows the dialog, while
            // 2.7.8 against 2.7.8 continues to login.
            if (!versionActualizada.getVersion().equalsIgnoreCase(version_app)) {
                // The start button is shown behind the dialog, so the user can still sign in after
                // closing it.
                ctrStartButton(true);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                LayoutInflater layoutInflater =  getLayoutInflater();

                // The view is inflated with a null parent because the AlertDialog supplies its own
                // container.
                View dialogView = layoutInflater.inflate(R.layout.version_dialog,null);


                Button button_download = dialogView.findViewById(R.id.btn_download);
                Button button_cancelar = dialogView.findViewById(R.id.btn_later);

                dialogBuilder.setView(dialogView);

                AlertDialog alert = dialogBuilder.create();
                alert.show();

                // Download opens the version URL with whichever app handles ACTION_VIEW, then
                // closes the dialog without starting login.
                button_download.setOnClickListener(v -> {

                    Uri uri = Uri.parse(versionActualizada.getUrl());
                    startActivity(new Intent(Intent.ACTION_VIEW,uri));
                    alert.dismiss();
                });

                // Later closes the dialog and carries on exactly as if the versions matched.
                button_cancelar.setOnClickListener(v -> {

                    alert.dismiss();
                    clickInicio();

                });

                System.out.println("Version diferente: "+versionActualizada.getVersion()+" - URL: "+versionActualizada.getUrl());
            } else {
                clickInicio();

                System.out.println("Version igual: "+versionActualizada.getVersion()+" - URL: "+versionActualizada.getUrl());
            }
        }else{
            clickInicio();
        }
    }

    /**
     * If the WebView cookie store holds any cookie, login starts without waiting for a tap.
     * Otherwise the start button is shown.
     */
    private void clickInicio(){

        CookieManager cookieManager = CookieManager.getInstance();
        if(cookieManager.hasCookies()) {
            onClickBtnComenzar(null);
        } else {
            ctrStartButton(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper thread in loginV1 sets LOGIN_STATUS to true, and every auth callback sets it
        // back to false. If it is still true on resume, no callback has cleared it yet, so the
        // button is shown again and the flag is reset. A missing entry counts as false.
        Boolean loginStatus =(Boolean) OneCorporativeApp.getAttribute(OneCorporativeApp.LOGIN_STATUS);
        if(loginStatus == null ? false: loginStatus) {
            ctrStartButton(true);
            OneCorporativeApp.putAttribute(OneCorporativeApp.LOGIN_STATUS, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // MSAL finishes an interactive acquireToken only when the result of its activity is
        // forwarded here.
        authenticationContext.handleInteractiveRequestRedirect(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Serves as the button's click handler and is also called from clickInicio with a null view.
     * The view is never read.
     */
    public void onClickBtnComenzar(View v) {
        loginV1(v);
    }

    private void loginV1(View v) {
        try {
            // Clears the placeholder cache in OneCorporativeApp and the SharepointService state,
            // so prefixes and data are rebuilt for whoever signs in.
            OneCorporativeApp.reset();
            final String authority = ConfigUtils.getProperty("login.authority", ConfigUtils.getProperty("login.tenant"));
            final String clientid = ConfigUtils.getProperty("login.clientid");
            final String graphScope = ConfigUtils.getProperty("scope_graph");
            final String redirectUri = ConfigUtils.getProperty("redirect_uri", ConfigUtils.getProperty("login.tenant"));

            // Shows the loading animation while MSAL works.
            ctrStartButton(false);

            // Runs alongside the MSAL calls. The true value it leaves in LOGIN_STATUS is what
            // onResume checks.
            new Thread() {
                @Override
                public void run() {

                    try {

                        OneCorporativeApp.removeAttribute(OneCorporativeApp.LOGIN_STATUS);
                        // Esperamos 300 milisegundos para no intentar redirigir mientras se carga el autorizador
                        Thread.sleep(300);
                        OneCorporativeApp.putAttribute(OneCorporativeApp.LOGIN_STATUS, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            authenticationContext = new PublicClientApplication(getApplicationContext(), clientid, authority);
            // getAccounts is asynchronous, so the token request starts only once the cached
            // accounts have loaded.
            authenticationContext.getAccounts(new PublicClientApplication.AccountsLoadedCallback() {
                @Override
                public void onAccountsLoaded(List<IAccount> accountList) {
                    // If any account is cached, the first one is used for a silent request. An
                    // empty list leads to an interactive prompt hosted by this activity.
                    if (!accountList.isEmpty()) {
                        authenticationContext.acquireTokenSilentAsync(new String[]{graphScope}, accountList.get(0), getAuthCallback());
                    } else {
                        authenticationContext.acquireToken(MainActivity.this, new String[]{graphScope}, getAuthCallback());
                    }
                }
            });
            return;
        } catch (Throwable t) {
            // Any throwable during setup, such as a config read or client construction failing,
            // restores the button and calls logout.
            ctrStartButton(true);
            logout();
            t.printStackTrace();
        }
    }

    private AuthenticationCallback getAuthCallback() {
        return new AuthenticationCallback() {

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                // Empties the whole session map, including LOGIN_STATUS, any earlier user and any
                // payroll token, before the fresh values are stored.
                OneCorporativeApp.getSession().clear();

                final String idToken = authenticationResult.getIdToken();
                final String accessToken = authenticationResult.getAccessToken();
                // This static copy is what the SharepointService calls below read.
                token = accessToken;

                OneCorporativeApp.getSession().put(OneCorporativeApp.SESSION_TOKEN, accessToken);

                OneCorporativeApp.getSession().remove(OneCorporativeApp.SESSION_USER);

                // The Graph client configuration uses an auth provider that adds the access token
                // header to each Graph request.
                IClientConfig config = DefaultClientConfig.createWithAuthenticationProvider(new IAuthenticationProvider() {
                    @Override
                    public void authenticateRequest(IHttpRequest request) {
                        // Header name and scheme come from config. The access token fills the {0}
                        // placeholder of auth_token_schema.
                        request.addHeader(ConfigUtils.getProperty("header_authorization"), ConfigUtils.getProperty("auth_token_schema", accessToken));
                    }
                });

                IGraphServiceClient graphClient = new GraphServiceClient.Builder().fromConfig(config).buildClient();

                // The user request is asynchronous, and navigation happens only in its success
                // callback.
                graphClient.getMe().buildRequest().get(new ICallback<User>() {
                    private String LOG_TAG_GRAPH = ConfigUtils.getProperty("log_tag_graph");

                    @Override
                    public void success(User user) {
                        OneUserDto userDto = new OneUserDto();
                        // Falls back to the UPN when the display name is null. The UPN is also
                        // stored as the mail, which getPrefijo and LoginNominasActivity read
                        // later.
                        userDto.setName(user.displayName == null ? user.userPrincipalName : user.displayName);
                        userDto.setMail(user.userPrincipalName);

                        OneCorporativeApp.getSession().put(OneCorporativeApp.SESSION_USER, userDto);

                        SharepointServiceI sharePoint = SharepointService.getInstance();
                        Drawable imagen = null;
                        List<String> grupo = new ArrayList<>();

                        // Photo and group failures are only printed, and the user still reaches
                        // HomeActivity. If either call throws, neither the group list nor the
                        // image is set on the DTO.
                        try {
                            imagen = sharePoint.getPhoto(MainActivity.token);
                            grupo.addAll(sharePoint.getGroup(MainActivity.token));
                            userDto.setGroup(grupo);
                            userDto.setImage(imagen);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(MainActivity.this, HomeActivity.class);

                        MainActivity.this.startActivity(intent);
                    }


                    @Override
                    public void failure(ClientException ex) {
                        // On a Graph failure an empty Graph User, not a OneUserDto, is stored
                        // under SESSION_USER, and no screen is opened.
                        User user = new User();

                        OneCorporativeApp.getSession().put(OneCorporativeApp.SESSION_USER, user);
                    }
                });

                // Set as soon as the Graph request is queued, not when it completes, so onResume
                // does not show the button again during navigation.
                OneCorporativeApp.putAttribute(OneCorporativeApp.LOGIN_STATUS, false);
            }


            @Override
            public void onError(MsalException exception) {
                // Error and cancel recover in the same way: the button comes back, the flag is
                // cleared and logout is called.
                ctrStartButton(true);
                OneCorporativeApp.putAttribute(OneCorporativeApp.LOGIN_STATUS, false);
                logout();
            }

            @Override
            public void onCancel() {
                ctrStartButton(true);
                OneCorporativeApp.putAttribute(OneCorporativeApp.LOGIN_STATUS, false);
                logout();
            }

        };

    }

    private void ctrStartButton(final boolean showButton) {
        // Posting to the UI thread lets MSAL callbacks and background threads call this method.
        // The views are looked up on each run.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button btn = findViewById(R.id.btn_comenzar);
                final LottieAnimationView animationView = findViewById(R.id.animation_view);
                if (showButton) {
                    btn.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.INVISIBLE);
                } else {
                    btn.setVisibility(View.INVISIBLE);
                    animationView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Builds an acronym from the upper-cased first letter of each whitespace-separated word, so
     * "new york city" gives "NYC". Null or empty input gives "N.D.".
     */
    private String getAcronym(String string) {
        StringBuilder acronym = new StringBuilder();
        if (string != null && !string.isEmpty()) {
            String[] words = string.split("\\s+");
            for (String word : words) {
                acronym.append(word.toUpperCase().charAt(0));
            }
        } else {
            acronym.append("N.D.");
        }
        return acronym.toString();
    }

}
