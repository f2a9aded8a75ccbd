/*
 * Extends the image picker screen with view binding, click wiring, thread hops and an intent
 * builder. onCreate registers this object with its own OnViewChangedNotifier, runs the parent
 * onCreate, then sets the layout. Every setContentView overload fires the notifier, which calls
 * onViewChanged to look up the four views, attach the directory label and directory list
 * listeners, and finally call afterViews. scanImages runs the parent scan on a BackgroundExecutor
 * thread, while afterScanImages hops back to the main looper, so the parent handles scan results
 * on the UI thread.
 */
package com.rallato.srig.custom.imgpick.imageloader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallato.srig.R;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImagePickerActivity_ extends ImagePickerActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper whatever thread builds this object, so runnables posted from the
     * background scan run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this instance's own while init_ and the
        // parent onCreate run, so the registration in init_ lands on onViewChangedNotifier_; the
        // previous notifier is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent onCreate returns, so the view fields are still
        // null during it; this call is what triggers onViewChanged and afterViews.
        setContentView(R.layout.activity_image_picker);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change re-runs onViewChanged, so fields are looked up again and listeners
        // attached to the new hierarchy.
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

    public static ImagePickerActivity_.IntentBuilder_ intent(Context context) {
        return new ImagePickerActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the current layout, and the cast then
        // stores null rather than failing.
        gridImages = ((GridView) hasViews.findViewById(R.id.gridImages));
        lsvDirs = ((ListView) hasViews.findViewById(R.id.lsvDirs));
        txtChooseDir = ((TextView) hasViews.findViewById(R.id.txtChooseDir));
        txtTotalCount = ((TextView) hasViews.findViewById(R.id.txtTotalCount));
        {
            View view = hasViews.findViewById(R.id.txtChooseDir);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        ImagePickerActivity_.this.onTxtChooseDirClicked(view);
                    }

                });
            }
        }
        {
            // Only the row position is forwarded; the clicked view and the row id are dropped.
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.lsvDirs));
            if (view != null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ImagePickerActivity_.this.onLsvDirsItemClicked(position);
                    }

                });
            }
        }
        // Called last, once all four fields are assigned and both listeners are attached.
        afterViews();
    }

    @Override
    public void afterScanImages(final List<ImagePickerActivity.ImageFolder> result) {
        // Called from the background scan; posting defers the parent's handling of the folder list
        // to the main thread, and this method returns before that runs.
        handler_.post(new Runnable() {


            public void run() {
                ImagePickerActivity_.super.afterScanImages(result);
            }

        });
    }

    @Override
    public void scanImages() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    // Any Throwable from the parent scan is handed to the default
                    // uncaught-exception handler instead of dying silently on the executor thread.
                    ImagePickerActivity_.super.scanImages();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds an explicit Intent for this subclass; the given Context is kept so start and
     * startForResult can launch it.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ImagePickerActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public ImagePickerActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Only an Activity can receive a result; with any other Context the intent is started
         * plainly and requestCode is ignored.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof android.app.Activity) {
                ((android.app.Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
