package experiment;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import privovan.icboard.activity.Ui;
import privovan.icboard.db.DBEnglishOperate;
import privovan.icboard.utils.FileTools;

/** The bundled English words and pairs, loaded as the guide loads them, behind the English suggestions. */
@RunWith(RobolectricTestRunner.class)
public class EnglishModelTest {
    private DBEnglishOperate db;

    @Before
    public void load() throws Exception {
        ReflectionHelpers.setStaticField(DBEnglishOperate.class, "instance", null);
        Context context = RuntimeEnvironment.getApplication();
        FileTools.writeEnglishFileToTable(context);
        db = DBEnglishOperate.getInstance(context);
        // tools/data/english.txt holds 315 words and 97 pairs; the loading runs on two threads
        Ui.waitFor(() -> db.getTotal("tb_english_unigram") == 315 && db.getTotal("tb_english_bigram") == 97);
        assertEquals(315, db.getTotal("tb_english_unigram"));
        assertEquals(97, db.getTotal("tb_english_bigram"));
    }

    /** The typed prefix keeps its case in the suggestions; a word with no pairs gets the default fill. */
    @Test
    public void prefixCaseIsKeptAndUnknownWordsGetTheDefaultFill() {
        assertEquals("The", db.findEnglishWordUnigram("Th").get(0));
        assertEquals(Arrays.asList("to", "the", "and", "for", "in", "is", "of", "you"), db.findEnglishWordBigram("zebra"));
    }
}
