/*
 * Adds view binding and extra injection to the simpler document viewer, with no click handlers and
 * no thread hops. init_ registers for view changes and copies the MyPreview extra into myPreview
 * before the parent onCreate. Setting the layout afterwards fires onViewChanged, which assigns six
 * view fields and then calls afterViews. IntentBuilder_ puts the extra under the same key.
 */
package com.rallato.srig.custom.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.rallato.srig.R;
import com.rallato.srig.custom.domain.MyPreview;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DocumentViewActivity_ extends DocumentViewActivity implements HasViews, OnViewChangedListener {

    /**
     * Same string as the key in DocumentViewActivityV2_, but each class reads only its own
     * constant.
     */
    public static final String MY_PREVIEW_EXTRA = "myPreview";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is replaced during setup so the registration in init_ targets
        // onViewChangedNotifier_, then the old one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged; until then the view fields are null.
        setContentView(R.layout.activity_document_view);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before the parent onCreate, so myPreview is available inside it.
        injectExtras_();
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

    public static DocumentViewActivity_.IntentBuilder_ intent(Context context) {
        return new DocumentViewActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rltLoading = ((RelativeLayout) hasViews.findViewById(R.id.rltLoading));
        wbvDocumentView = ((WebView) hasViews.findViewById(R.id.wbvDocumentView));
        lltDocumentView = ((LinearLayout) hasViews.findViewById(R.id.lltDocumentView));
        lltDocumentNoView = ((LinearLayout) hasViews.findViewById(R.id.lltDocumentNoView));
        txtDocName = ((TextView) hasViews.findViewById(R.id.txtDocName));
        txtDocSize = ((TextView) hasViews.findViewById(R.id.txtDocSize));
        // Called once the six fields are assigned; any of them is null if its id is absent from
        // the layout.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // myPreview keeps its previous value if the key is missing.
            if (extras_.containsKey(MY_PREVIEW_EXTRA)) {
                myPreview = ((MyPreview) extras_.getSerializable(MY_PREVIEW_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent is read the same way, so a new MyPreview extra overrides the old
        // one.
        injectExtras_();
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, DocumentViewActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public DocumentViewActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * A non-Activity Context cannot get a result back, so the intent is started without
         * requestCode.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof android.app.Activity) {
                ((android.app.Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public DocumentViewActivity_.IntentBuilder_ myPreview(MyPreview myPreview) {
            // The value is read back in injectExtras_ through getSerializable.
            intent_.putExtra(MY_PREVIEW_EXTRA, myPreview);
            return this;
        }

    }

}
