/*
 * Subclass of SignInActivity that looks up its views, attaches click and text listeners, reads the
 * signType extra and moves selected superclass methods onto the right thread. onCreate makes
 * onViewChangedNotifier_ the current notifier while init_ registers this activity and reads the
 * extras, then restores the previous notifier and sets the layout. Each setContentView overload
 * notifies the listeners, which leads to onViewChanged, where fields are filled, listeners are
 * attached and afterViews runs. The callback overrides post their superclass bodies to the main
 * looper, and getSignStatus, signIn and signOutside hand theirs to BackgroundExecutor;
 * IntentBuilder_ builds the Intent that carries signType.
 */
package com.rallato.srig.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.rallato.srig.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignInActivity_ extends SignInActivity implements HasViews, OnViewChangedListener {

    /**
     * Key shared by IntentBuilder_.signType, which writes it, and injectExtras_, which reads it.
     */
    public static final String SIGN_TYPE_EXTRA = "signType";
    /**
     * Owned by this activity; listeners registered in init_ land here only because onCreate
     * installs it as the current notifier first.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so the posted superclass bodies below run on the UI thread even
     * when called from a BackgroundExecutor task.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so the swap must
        // come before init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so signType is already set when the superclass onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so later registrations elsewhere do not reach this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView notifies listeners, so onViewChanged and afterViews run
        // from this call, after super.onCreate.
        setContentView(R.layout.activity_sign_in);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the superclass has set the layout, so findViewById in onViewChanged
        // can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for starting this screen, e.g. SignInActivity_.intent(ctx).signType(1).start()
     * opens it with signType 1.
     */
    public static SignInActivity_.IntentBuilder_ intent(Context context) {
        return new SignInActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when the layout has no view with that id; a view of another type
        // under that id makes the cast throw.
        rltMap = ((RelativeLayout) hasViews.findViewById(R.id.rltMap));
        mMapView = ((MapView) hasViews.findViewById(R.id.mMapView));
        lltAMap = ((LinearLayout) hasViews.findViewById(R.id.lltAMap));
        lltSignClass = ((LinearLayout) hasViews.findViewById(R.id.lltSignClass));
        txtSignClass = ((TextView) hasViews.findViewById(R.id.txtSignClass));
        lltNow = ((LinearLayout) hasViews.findViewById(R.id.lltNow));
        txtSignNow = ((TextView) hasViews.findViewById(R.id.txtSignNow));
        edtSignDesc = ((EditText) hasViews.findViewById(R.id.edtSignDesc));
        lltSignDesc = ((LinearLayout) hasViews.findViewById(R.id.lltSignDesc));
        txtCount = ((TextView) hasViews.findViewById(R.id.txtCount));
        imgPhoto = ((ImageView) hasViews.findViewById(R.id.imgPhoto));
        imgDeleteFile = ((ImageView) hasViews.findViewById(R.id.imgDeleteFile));
        txtAddress = ((TextView) hasViews.findViewById(R.id.txtAddress));
        lltSignInBtn = ((LinearLayout) hasViews.findViewById(R.id.lltSignInBtn));
        imgBtnSignIn = ((ImageView) hasViews.findViewById(R.id.imgBtnSignIn));
        txtBtnSignIn = ((TextView) hasViews.findViewById(R.id.txtBtnSignIn));
        txtBtnSignInTips = ((TextView) hasViews.findViewById(R.id.txtBtnSignInTips));
        imgReLocation = ((ImageView) hasViews.findViewById(R.id.imgReLocation));
        {
            // Each listener is attached only when the view exists in the layout.
            View view = hasViews.findViewById(R.id.imgPhoto);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        SignInActivity_.this.onImgPhotoClicked(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.imgDeleteFile);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        SignInActivity_.this.onImgDeleteFileClicked(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.lltSignInBtn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        SignInActivity_.this.onLltSignInBtnClicked(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.imgReLocation);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        SignInActivity_.this.onImgReLocationClicked(view);
                    }

                });
            }
        }
        {
            // Looked up as TextView, which is enough for addTextChangedListener on the EditText.
            final TextView view = ((TextView) hasViews.findViewById(R.id.edtSignDesc));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // Fires on every edit and passes no text, so onEdtSignDescTextChange must read
                    // edtSignDesc itself.
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        SignInActivity_.this.onEdtSignDescTextChange();
                    }

                    public void afterTextChanged(Editable s) {
                    }

                });
            }
        }
        // Called last, so afterViews can rely on every field and listener above.
        afterViews();
    }

    private void injectExtras_() {
        // With no extras, or no signType key, signType keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(SIGN_TYPE_EXTRA)) {
                signType = extras_.getInt(SIGN_TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so signType follows the new Intent; a key absent from it leaves the
        // old value in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void uploadPhoto() {
        // Posting returns at once; the superclass body runs later on the main thread, even when
        // called from the main thread.
        handler_.post(new Runnable() {


            public void run() {
                SignInActivity_.super.uploadPhoto();
            }

        });
    }

    @Override
    public void beforeSignIn() {
        handler_.post(new Runnable() {


            public void run() {
                SignInActivity_.super.beforeSignIn();
            }

        });
    }

    @Override
    public void beforeSignOutside() {
        handler_.post(new Runnable() {


            public void run() {
                SignInActivity_.super.beforeSignOutside();
            }

        });
    }

    @Override
    public void afterSign(final String json) {
        // json is captured by the Runnable and handed unchanged to the superclass.
        handler_.post(new Runnable() {


            public void run() {
                SignInActivity_.super.afterSign(json);
            }

        });
    }

    @Override
    public void beforeGetSignStatus() {
        handler_.post(new Runnable() {


            public void run() {
                SignInActivity_.super.beforeGetSignStatus();
            }

        });
    }

    @Override
    public void afterGetSignStatus(final String json) {
        handler_.post(new Runnable() {


            public void run() {
                SignInActivity_.super.afterGetSignStatus(json);
            }

        });
    }

    @Override
    public void getSignStatus(final LatLonPoint latLonPoint) {
        // Returns immediately; the superclass body runs on an executor thread, so it must not
        // touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    SignInActivity_.super.getSignStatus(latLonPoint);
                } catch (Throwable e) {
                    // Passes any failure to the default uncaught-exception handler instead of
                    // letting the executor swallow it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void signIn() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    SignInActivity_.super.signIn();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void signOutside() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    SignInActivity_.super.signOutside();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Holds one Intent; get returns that same instance, so extras added after get still appear in
     * it.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, SignInActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags already set rather than adding to them.
         */
        public SignInActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Only an Activity can receive a result; from any other Context the screen is started
         * plainly and requestCode is ignored.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof android.app.Activity) {
                ((android.app.Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        /**
         * Stored under SIGN_TYPE_EXTRA, which injectExtras_ reads back into signType.
         */
        public SignInActivity_.IntentBuilder_ signType(int signType) {
            intent_.putExtra(SIGN_TYPE_EXTRA, signType);
            return this;
        }

    }

}
