/*
 * Fills ReTopicQunDialogFragment's topic field from the "topic" fragment argument during onCreate.
 * This happens before the base onCreate, and therefore before onCreateDialog reads the field.
 * builder().topic(...).build() is what stores that argument.
 */
package com.rallato.srig.fragment;

import android.os.Bundle;

public final class ReTopicQunDialogFragment_ extends ReTopicQunDialogFragment {

    public static final String TOPIC_ARG = "topic";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection must come before super.onCreate so topic is ready when the dialog is later
        // built.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without the key, topic stays null and the dialog opens with an empty box.
            if (args_.containsKey(TOPIC_ARG)) {
                topic = args_.getString(TOPIC_ARG);
            }
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public ReTopicQunDialogFragment build() {
            ReTopicQunDialogFragment_ fragment_ = new ReTopicQunDialogFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        /**
         * Example: builder().topic("team").build() yields a dialog whose box starts as "team" with
         * the cursor at its end.
         */
        public ReTopicQunDialogFragment_.FragmentBuilder_ topic(String topic) {
            args_.putString(TOPIC_ARG, topic);
            return this;
        }

    }

}
