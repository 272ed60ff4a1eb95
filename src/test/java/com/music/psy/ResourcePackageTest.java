package com.music.psy;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.music.psy.util.ApplyFreeToneListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource package that aapt builds is the one the app's code reads through R. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackageTest {

    @Test
    public void toneListRowsComeFromTheArrayAndLayout() {
        Context context = RuntimeEnvironment.getApplication();
        ApplyFreeToneListAdapter adapter = new ApplyFreeToneListAdapter(context);

        assertEquals(3, adapter.getCount());
        View row = adapter.getView(1, null, new FrameLayout(context));
        assertEquals("notification", ((TextView) row.findViewById(R.id.optionNameTxt)).getText().toString());
    }
}
