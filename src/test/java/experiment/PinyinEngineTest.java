package experiment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import experiment.entity.WordEntity;
import privovan.icboard.db.DbOperate;
import privovan.icboard.entity.Word;
import privovan.icboard.input.ImeHarness;
import privovan.icboard.input.SpaceProxy;
import privovan.icboard.utils.PinyinUtil;

/**
 * The pinyin engine on the bundled word data, called the way PinyinKeyEvent calls it: every letter
 * goes to SpaceProxy.insertPYCH with the composing text typed so far.
 */
@RunWith(RobolectricTestRunner.class)
public class PinyinEngineTest {
    private SpaceProxy engine;
    private String composing;

    @Before
    public void start() {
        // the user's words live in singletons: start with fresh ones
        ReflectionHelpers.setStaticField(DbOperate.class, "instance", null);
        ReflectionHelpers.setStaticField(UserTree.class, "instance", null);
        engine = SpaceProxy.getInstance();
        engine.initComplete();
        ImeHarness.forgetLearntWords(); // learnt counts stay on the shared word entries
    }

    /** A new input, as after a commit: the engine cleared, then the letters typed. */
    private List<Word> typeAfresh(String letters) {
        engine.clear();
        composing = "";
        return type(letters);
    }

    private List<Word> type(String letters) {
        for (char c : letters.toCharArray()) {
            engine.insertPYCH(composing, c);
            composing += c;
        }
        return engine.getTransResult();
    }

    private static List<String> chinese(List<Word> words) {
        List<String> list = new ArrayList<>();
        for (Word word : words) {
            list.add(word.getChinese());
        }
        return list;
    }

    /** Done when: nihao gives 你好 first, with its pinyin and English; then the first syllable's characters. */
    @Test
    public void nihaoGivesHelloFirst() {
        List<Word> words = typeAfresh("nihao");
        assertEquals("你好", words.get(0).getChinese());
        assertEquals("hello", words.get(0).getEnglish());
        assertEquals("ni hao", PinyinUtil.pinyinWithoutTone(words.get(0).getPinyin()));
        assertEquals(Arrays.asList("你好", "你", "泥"), chinese(words));

        // a longer sentence word wins over its parts; an unfinished last syllable reaches the words it starts
        assertEquals("你好吗", typeAfresh("nihaoma").get(0).getChinese());
        assertEquals("你好", typeAfresh("nih").get(0).getChinese());
        assertEquals("中华人民共和国", typeAfresh("zhonghuarenmingongheguo").get(0).getChinese());
    }

    /** The word pairs (tools/data/pairs.txt) pick the sentence: 和 comes before 喝 alone, but 喝水 is a pair. */
    @Test
    public void wordPairPicksTheSentence() {
        assertEquals("和", typeAfresh("he").get(0).getChinese());
        assertEquals("喝水", typeAfresh("heshui").get(0).getChinese());
    }

    /** Only the splits of least weight stay: whole syllables cost nothing, a lone letter costs one. */
    @Test
    public void splitsKeepEveryReadingOfLeastWeight() {
        TreeProxy tree = TreeProxy.getInstance();
        assertEquals(Arrays.asList("xian", "xi an"), tree.splitSpell("xian"));
        assertEquals(Arrays.asList("ni hao", "ni ha o"), tree.splitSpell("nihao"));
        assertEquals(Arrays.asList("zhe i ge"), tree.splitSpell("zheige"));

        // both readings of xian give candidates
        List<String> words = chinese(typeAfresh("xian"));
        assertTrue(words.toString(), words.containsAll(Arrays.asList("现", "先", "西安", "西")));
    }

    /** Pinyin after the IC label and its two letters goes on from the candidates the label kept. */
    @Test
    public void pinyinAfterTheLabelGoesOnFromTheKeptCandidates() {
        typeAfresh("shi");
        engine.openICboard(composing);
        type("te");
        assertEquals("十个", type("ge").get(0).getChinese());
    }

    /** A syllable's words are sorted longer first, then more frequent, in whatever order they come. */
    @Test
    public void wordsSortLongerThenMoreFrequentFirst() {
        WordEntity hello = new WordEntity("你好"), you = new WordEntity("你"), mud = new WordEntity("泥");
        you.setFrequency(100);
        assertEquals(Arrays.asList(hello, you), new ArrayList<>(new TreeSet<>(Arrays.asList(hello, you))));
        mud.setFrequency(100); // two words alike in both still have an order, the same either way round
        assertEquals(-you.compareTo(mud), mud.compareTo(you));
    }
}
