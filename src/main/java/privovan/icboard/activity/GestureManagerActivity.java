/*
 * Hosts a gesture screen whose container shows either an add fragment or a query fragment, both
 * handed the same file-backed GestureLibrary. onCreate sets the title and button texts by system
 * language, then puts the add fragment in place. Each button click builds a fresh fragment of the
 * matching kind and replaces the container with it, and the add button also shows a prompt dialog.
 */
package privovan.icboard.activity;

import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import privovan.icboard.R;
import privovan.icboard.fragment.BaseFragment;
import privovan.icboard.fragment.GestureAddFragment;
import privovan.icboard.fragment.GestureQueryFragment;
import privovan.icboard.utils.ConstantValus;

public class GestureManagerActivity extends AppCompatActivity implements View.OnClickListener
{
    private BaseFragment mFragment;
    private FragmentManager mFragmentManager;
    /**
     * Static, so it is built once per process and the same library object is passed to every
     * fragment this activity creates.
     */
    private static GestureLibrary mGestureLibrary = GestureLibraries.fromFile("data/data/privovan.icboard/gesture");
    private Button btn_gesture_add;
    private Button btn_gesture_query;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture);
        initView();
        initEvent();
    }

    /**
     * Takes a View, the shape Android uses for click handlers, and just finishes the activity.
     */
    public void close(View view)
    {
        finish();
    }

    private void initEvent()
    {
        btn_gesture_query.setOnClickListener(this);
        btn_gesture_add.setOnClickListener(this);

    }

    private void initView()
    {
        btn_gesture_add = findViewById(R.id.gesture_add);
        btn_gesture_query = findViewById(R.id.gesture_query);
        // Only the exact value "zh" selects the Chinese texts; every other language value falls to
        // English.
        if (ConstantValus.SYSTEM_LANGUAGE.equals("zh"))
        {
            btn_gesture_add.setText(R.string.text_btn_add_gesture_zh);
            btn_gesture_query.setText(R.string.text_btn_query_gesture_zh);
            TextView tv = findViewById(R.id.gesture_title);
            tv.setText(R.string.text_gesture_title_zh);
        } else
        {
            btn_gesture_add.setText(R.string.text_btn_add_gesture_en);
            btn_gesture_query.setText(R.string.text_btn_query_gesture_en);
            TextView tv = findViewById(R.id.gesture_title);
            tv.setText(R.string.text_gesture_title_en);

        }
        mFragmentManager = getSupportFragmentManager();
        // The add fragment goes in first, so the screen opens in add mode before any click.
        mFragment = new GestureAddFragment(mGestureLibrary);
        mFragmentManager.beginTransaction().replace(R.id.gesture_container, mFragment).commit();

    }

    @Override
    public void onClick(View v)
    {
        // Each click builds a new fragment rather than reusing mFragment, so the old one's state
        // is dropped; an id matching neither case keeps the current mFragment, which the replace
        // below then puts in again.
        switch (v.getId())
        {
            case R.id.gesture_add:
                mFragment = new GestureAddFragment(mGestureLibrary);
                openDialog();
                break;

            case R.id.gesture_query:
                mFragment = new GestureQueryFragment(mGestureLibrary);
                break;

        }
        mFragmentManager.beginTransaction().replace(R.id.gesture_container, mFragment).commit();
    }

    private void openDialog()
    {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        // The dialog only prompts; its button has no listener, so pressing it just closes the
        // dialog.
        ab.setMessage("Please draw your gesture in the space below.");
        ab.setPositiveButton("ok", null);
        ab.show();
    }

    public void showText(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();

    }
}
