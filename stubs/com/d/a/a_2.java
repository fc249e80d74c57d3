package com.d.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/**
 * A small working replacement for the rating prompt library. showAfter(n) counts this launch
 * and, on the n-th and later ones, asks for a rating, unless "never" is set or the prompt was
 * answered.
 * A rating at or above the upper bound opens the app's store page; a lower one sends a mail to
 * the feedback address, or first asks for a comment (a_3).
 */
public class a_2 {

    /** What a low rating does. */
    public enum a_3 {
        SEND_MAIL, SHOW_COMMENT_DIALOG
    }

    private final Context context;
    private final String feedbackEmail;
    private final SharedPreferences prefs;
    private int upperBound = 4;
    private String title = "";
    private String text = "";
    private String positive = "";
    private String negative = "";
    private String neutral = "";
    private String commentPrompt = "";
    private String send = "";
    private String subject = "";
    private a_3 lowAction = a_3.SEND_MAIL;
    private boolean never = false;

    public a_2(Context context, String feedbackEmail) {
        this.context = context;
        this.feedbackEmail = feedbackEmail;
        prefs = context.getSharedPreferences("rating_prompt", Context.MODE_PRIVATE);
    }

    public a_2 setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public a_2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public a_2 setRateText(String text) {
        this.text = text;
        return this;
    }

    public a_2 setPositiveText(String label) {
        positive = label;
        return this;
    }

    public a_2 setNegativeText(String label) {
        negative = label;
        return this;
    }

    public a_2 setNeutralText(String label) {
        neutral = label;
        return this;
    }

    public a_2 setCommentPrompt(String prompt) {
        commentPrompt = prompt;
        return this;
    }

    public a_2 setSendText(String label) {
        send = label;
        return this;
    }

    public a_2 setMailSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public a_2 setLowRatingAction(a_3 action) {
        lowAction = action;
        return this;
    }

    public a_2 setNever(boolean never) {
        this.never = never;
        return this;
    }

    /** Counts this launch and shows the prompt once the count reaches launches. */
    public void showAfter(int launches) {
        if (never || prefs.getBoolean("answered", false)) {
            return;
        }
        int count = prefs.getInt("launches", 0) + 1;
        prefs.edit().putInt("launches", count).apply();
        if (count >= launches) {
            show();
        }
    }

    private void show() {
        final RatingBar bar = new RatingBar(context);
        bar.setNumStars(5);
        bar.setStepSize(1);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(bar);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setView(layout)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        answer();
                        rate(bar.getRating());
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        answer();
                    }
                })
                .setNeutralButton(neutral, null)
                .show();
    }

    private void answer() {
        prefs.edit().putBoolean("answered", true).apply();
    }

    private void rate(float rating) {
        if (rating >= upperBound) {
            open(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } else if (lowAction == a_3.SEND_MAIL) {
            mail("");
        } else {
            final EditText comment = new EditText(context);
            new AlertDialog.Builder(context)
                    .setTitle(commentPrompt)
                    .setView(comment)
                    .setPositiveButton(send, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mail(comment.getText().toString());
                        }
                    })
                    .show();
        }
    }

    private void mail(String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        open(intent);
    }

    private void open(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
