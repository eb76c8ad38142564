package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail.IamHereDetailActivity;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists several media URLs of one type (EXTRA_MULTI_URL as a list, EXTRA_MULTI_TYPE the localized
 * multi_audio / multi_video / multi_img label) and opens the matching player for the tapped one.
 */
public class MultimediaListActivity extends RenvaTroActivity {

    private ArrayList<String> urls;
    private String type;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimedia_list);

        urls = (ArrayList<String>) getIntent().getSerializableExtra(IamHereDetailActivity.EXTRA_MULTI_URL);
        type = getIntent().getStringExtra(IamHereDetailActivity.EXTRA_MULTI_TYPE);

        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_title)).setText(type.toUpperCase(Locale.getDefault()));

        // Rows read "<type> 1", "<type> 2"... in the order the event lists them.
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            labels.add(type + " " + (i + 1));
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Class<?> player;
                // The type is a localized label, so it is compared with the same strings the
                // detail screen sent.
                if (type.equals(getString(R.string.multi_audio))) {
                    player = AudioActivity.class;
                } else if (type.equals(getString(R.string.multi_video))) {
                    player = VideoPlayerActivity.class;
                } else {
                    player = ImageViewActivity.class;
                }
                Intent intent = new Intent(MultimediaListActivity.this, player);
                intent.putExtra(IamHereDetailActivity.EXTRA_MULTI_URL, urls.get(position));
                startActivity(intent);
            }
        });
    }
}
