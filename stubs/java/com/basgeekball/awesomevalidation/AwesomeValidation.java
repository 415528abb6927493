// Stand-in for the AwesomeValidation library (not served here): keeps (activity, view id, regex,
// error string id) rules and, on validate(), full-matches each view's current text against its regex,
// setting the error string on the fields that fail and clearing it on those that pass.
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AwesomeValidation {

    private final List<Rule> mRules = new ArrayList<>();

    public AwesomeValidation(ValidationStyle style) {
    }

    public void addValidation(Activity activity, int viewId, String regex, int errorStringId) {
        mRules.add(new Rule(activity, viewId, Pattern.compile(regex), errorStringId));
    }

    /** Checks every rule; returns true when all fields match (or when there are no rules). */
    public boolean validate() {
        boolean allValid = true;
        for (Rule rule : mRules) {
            TextView textView = rule.activity.findViewById(rule.viewId);
            CharSequence text = textView.getText();
            if (rule.pattern.matcher(text == null ? "" : text).matches()) {
                textView.setError(null);
            } else {
                textView.setError(rule.activity.getString(rule.errorStringId));
                allValid = false;
            }
        }
        return allValid;
    }

    private static final class Rule {
        final Activity activity;
        final int viewId;
        final Pattern pattern;
        final int errorStringId;

        Rule(Activity activity, int viewId, Pattern pattern, int errorStringId) {
            this.activity = activity;
            this.viewId = viewId;
            this.pattern = pattern;
            this.errorStringId = errorStringId;
        }
    }
}
