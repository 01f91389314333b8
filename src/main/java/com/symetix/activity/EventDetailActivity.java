/*
 * Shows the details of one event. onCreate reads an EventList from the serializable extra
 * "eventDetail", or uses an empty EventList when the extra is absent. It then binds the views,
 * sets up the header and back button, applies the regular font and fills the views from that
 * event. The back button only finishes the activity, and every resume repeats the app's
 * device-language check.
 */
package com.symetix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.model.EventList;
import com.symetix.utility.CommonUtils;
import com.squareup.picasso.Picasso;

public class EventDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private Intent intent;
    private EventList eventDetail;
    private TextView tvEventName, tvEvent, tvDate, tvDescription, tvBack, tvHeader;
    private Context context;
    private ImageView ivTopImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        context = this;

        intent = getIntent();
        // Falling back to a new EventList keeps eventDetail non-null, so setData can read its
        // fields without a null check. Whatever fields the empty object leaves null are blanked by
        // the else branches there.
        if (intent != null && intent.getSerializableExtra("eventDetail") != null) {
            eventDetail = (EventList) intent.getSerializableExtra("eventDetail");
        } else {
            eventDetail = new EventList();
        }

        // Order matters: findId must run first, because setToolbar, setListener, setTypeFace and
        // setData all dereference the view fields it assigns.
        findId();
        setToolbar();
        setListener();
        setTypeFace();
        setData();
    }

    private void setData() {

        String eventImage = eventDetail.eventImage;
        String eventTitle = eventDetail.eventTitle;
        String time = eventDetail.eventDateTime;
        String description = eventDetail.eventDetails;
        String category = eventDetail.categoryName;

        // The raw time string goes through CommonUtils.getDateTimeFromTimeStamp only when it is
        // non-null and non-empty. Otherwise the view is cleared and the formatter is never called.
        if (time != null && time.length() > 0) {
            tvDate.setText(CommonUtils.getDateTimeFromTimeStamp(time));
        } else {
            tvDate.setText("");
        }

        if (eventTitle != null && eventTitle.length() > 0) {
            tvEventName.setText(eventTitle);
        } else {
            tvEventName.setText("");
        }

        if (category != null && category.length() > 0) {
            tvEvent.setText(category);
        } else {
            tvEvent.setText("");
        }

        if (description != null && description.length() > 0) {
            tvDescription.setText(description);
        } else {
            tvDescription.setText("");
        }

        // With no image URL the view keeps whatever the layout gives it. Otherwise Picasso shows
        // the banner mipmap as a placeholder while the URL loads.
        if (eventImage != null && eventImage.length() > 0) {
            Picasso.with(context).load(eventImage).placeholder(R.mipmap.banner).into(ivTopImage);
        }
    }

    private void setToolbar() {
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
        tvHeader.setText(R.string.event_details);
    }

    private void findId() {
        tvEventName = (TextView) findViewById(R.id.tvEventName);
        tvEvent = (TextView) findViewById(R.id.tvEvent);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        ivTopImage = (ImageView) findViewById(R.id.ivTopEventDetail);

        tvBack = (TextView) findViewById(R.id.tvBack);
        tvHeader = (TextView) findViewById(R.id.tvHeader);

    }

    private void setTypeFace() {
        tvEventName.setTypeface(CommonUtils.setFontRegularText(context));
        tvEvent.setTypeface(CommonUtils.setFontRegularText(context));
        tvDate.setTypeface(CommonUtils.setFontRegularText(context));
        tvDescription.setTypeface(CommonUtils.setFontRegularText(context));
        tvHeader.setTypeface(CommonUtils.setFontRegularText(context));
    }

    private void setListener() {
        tvBack.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on each resume rather than once in onCreate, so the check repeats whenever the
        // screen comes back to the foreground.
        MyApplication.checkDeviceLanguage(EventDetailActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;

        }
    }
}
