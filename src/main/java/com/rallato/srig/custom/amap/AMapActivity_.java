/*
 * Extends AMapActivity by filling its intent-extra fields and its view fields, and offers a fluent
 * builder for starting it. onCreate makes this activity's notifier current, reads the extras, runs
 * the parent onCreate, puts the previous notifier back and finally sets the layout. Each
 * setContentView override then notifies onViewChanged, which looks up the views and runs
 * afterViews. To start the activity, callers take intent(context), chain lat, lng, addr or
 * callback, and call start or startForResult.
 */
package com.rallato.srig.custom.amap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.rallato.srig.R;
import com.rallato.srig.custom.domain.CallBack;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AMapActivity_ extends AMapActivity implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by the builder's setters and injectExtras_, so renaming one side alone
     * breaks the hand-off.
     */
    public static final String LAT_EXTRA = "lat";
    public static final String LNG_EXTRA = "lng";
    public static final String ADDR_EXTRA = "addr";
    public static final String CALLBACK_EXTRA = "callback";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this activity with whichever notifier is current. For that reason the
        // swap must happen before init_, and the old notifier is put back only after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The extras are read before super.onCreate, so lat, lng, addr and callback are already
        // set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last. The override below notifies onViewChangedNotifier_ directly, so
        // the views are bound and afterViews runs here, after the parent's onCreate.
        setContentView(R.layout.activity_amap);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content-view change binds the view fields again and reruns afterViews.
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

    public static AMapActivity_.IntentBuilder_ intent(Context context) {
        return new AMapActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the current layout lacks one of these ids, findViewById gives null and that field is
        // set to null.
        mMapView = ((MapView) hasViews.findViewById(R.id.mMapView));
        lltAddress = ((LinearLayout) hasViews.findViewById(R.id.lltAddress));
        lltPio = ((LinearLayout) hasViews.findViewById(R.id.lltPio));
        txtAddress = ((TextView) hasViews.findViewById(R.id.txtAddress));
        lsvPio = ((ListView) hasViews.findViewById(R.id.lsvPio));
        // afterViews runs only after all five view fields have been assigned.
        afterViews();
    }

    private void injectExtras_() {
        // When the intent carries no extras, getExtras gives null and every field keeps its
        // earlier value. The containsKey checks likewise leave a field untouched when its key is
        // absent.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(LAT_EXTRA)) {
                lat = extras_.getDouble(LAT_EXTRA);
            }
            if (extras_.containsKey(LNG_EXTRA)) {
                lng = extras_.getDouble(LNG_EXTRA);
            }
            if (extras_.containsKey(ADDR_EXTRA)) {
                addr = extras_.getString(ADDR_EXTRA);
            }
            if (extras_.containsKey(CALLBACK_EXTRA)) {
                callback = ((CallBack) extras_.getSerializable(CALLBACK_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-runs the injection, which overwrites only the fields whose keys it
        // carries.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Each setter writes one extra into a single Intent and returns the builder, so calls can be
     * chained; get, start and startForResult all use that same Intent.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, AMapActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public AMapActivity_.IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags set before rather than adding to them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can receive a result. From any other Context the builder falls back
            // to a plain start, and the request code is dropped.
            if (context_ instanceof android.app.Activity) {
                ((android.app.Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public AMapActivity_.IntentBuilder_ lat(double lat) {
            intent_.putExtra(LAT_EXTRA, lat);
            return this;
        }

        public AMapActivity_.IntentBuilder_ lng(double lng) {
            intent_.putExtra(LNG_EXTRA, lng);
            return this;
        }

        public AMapActivity_.IntentBuilder_ addr(String addr) {
            intent_.putExtra(ADDR_EXTRA, addr);
            return this;
        }

        public AMapActivity_.IntentBuilder_ callback(CallBack callback) {
            intent_.putExtra(CALLBACK_EXTRA, callback);
            return this;
        }

    }

}
