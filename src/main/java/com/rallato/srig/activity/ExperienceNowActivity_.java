/*
 * Adds the AndroidAnnotations wiring to ExperienceNowActivity. Before the parent's onCreate it
 * registers for view-change events and creates the experience preferences. It then sets the
 * layout, and the setContentView override triggers onViewChanged, which binds the start button and
 * back icon to the parent's click methods. IntentBuilder_ is how other screens build and fire the
 * Intent that opens this class.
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
import com.rallato.srig.R;
import com.rallato.srig.preference.ExperiencePrefs_;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
public final class ExperienceNowActivity_
    extends ExperienceNowActivity
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current routes the static listener registration in init_ to it; the
        // previous notifier is put back right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means the views exist when the override below notifies
        // onViewChanged.
        setContentView(R.layout.activity_exp_now);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Created before super.onCreate, so the preferences are ready by the time any click
        // handler runs.
        expPrefs = new ExperiencePrefs_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies only after the hierarchy is attached, so the
        // findViewById calls in onViewChanged can succeed.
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

    public static ExperienceNowActivity_.IntentBuilder_ intent(Context context) {
        return new ExperienceNowActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            View view = hasViews.findViewById(R.id.btn_exp_now_start);
            // A layout lacking this id simply leaves the click unbound.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ExperienceNowActivity_.this.onStartClicked();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_back);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ExperienceNowActivity_.this.onBackClicked();
                    }

                });
            }
        }
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // Targets this subclass rather than the parent, so the wiring above runs on launch.
            intent_ = new Intent(context, ExperienceNowActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ExperienceNowActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // A non-Activity context has no result channel, so the request code is dropped and a
            // plain start is used.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
