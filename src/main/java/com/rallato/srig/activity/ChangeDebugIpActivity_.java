/*
 * Shows the debug server screen, with IP and port fields and three buttons. init_ creates
 * debugPrefs before super.onCreate. Setting activity_change_debug_ip then triggers onViewChanged,
 * which looks up edtDebugIp, edtDebugPort and btnDebugDefault. It routes the start, default and
 * clear-cache clicks to their handler methods and finally runs afterViews. IntentBuilder_ opens
 * the screen from any Context.
 */
package com.rallato.srig.activity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import com.rallato.srig.R;
import com.rallato.srig.preference.DebugPrefs_;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
public final class ChangeDebugIpActivity_
    extends ChangeDebugIpActivity
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap covers init_ and super.onCreate, so the registration in init_ targets
        // this activity's notifier. The previous notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_change_debug_ip);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // debugPrefs is created here so it is usable in the superclass onCreate, before any view
        // exists.
        debugPrefs = new DebugPrefs_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static ChangeDebugIpActivity_.IntentBuilder_ intent(Context context) {
        return new ChangeDebugIpActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The view is looked up as a TextView, so the layout may use a TextView or any subclass
        // such as EditText. A missing id leaves the field null.
        edtDebugIp = ((TextView) hasViews.findViewById(R.id.edtDebugIp));
        edtDebugPort = ((TextView) hasViews.findViewById(R.id.edtDebugPort));
        btnDebugDefault = ((Button) hasViews.findViewById(R.id.btnDebugDefault));
        {
            // Each listener is attached only if its view exists, so a layout without a given
            // button just loses that click handler instead of crashing.
            View view = hasViews.findViewById(R.id.btnDebugStart);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ChangeDebugIpActivity_.this.onBtnDebugStartClicked(view);
                    }

                });
            }
        }
        {
            // btnDebugDefault is kept as a field above and is also wired here; both refer to the
            // same view.
            View view = hasViews.findViewById(R.id.btnDebugDefault);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ChangeDebugIpActivity_.this.onBtnDebugDefaultClicked(view);
                    }

                });
            }
        }
        {
            // btnClearCache gets a listener but no field, so the activity reacts to it only
            // through onBtnClearCacheClicked.
            View view = hasViews.findViewById(R.id.btnClearCache);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ChangeDebugIpActivity_.this.onBtnClearCacheClicked(view);
                    }

                });
            }
        }
        // This runs last, after every field and listener above is set.
        afterViews();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ChangeDebugIpActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ChangeDebugIpActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can receive the result; any other context opens the screen without
            // one.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
