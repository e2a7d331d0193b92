package eu.lordarix.holdemlabtwo.ui.widget;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.lordarix.holdemlabtwo.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultRowViewTest {

    /** A row declared with a label and the edit button shows both. */
    @Test
    public void labelAndEditButtonComeFromTheirOwnAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.editModeEnabled, "true")
                .addAttribute(R.attr.label, "Pot size")
                .build();
        ResultRowView row = new ResultRowView(RuntimeEnvironment.getApplication(), attrs);
        ViewGroup root = (ViewGroup) row.getChildAt(0);
        assertEquals("Pot size", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals(4, root.getChildCount());
        assertEquals(ImageView.class, root.getChildAt(3).getClass());
    }
}
