/*
 * Builds the input method's asset files from three text sources: a word list, word pair counts and
 * English counts. Syllables from pinyin4j come first, because every word's pinyin is checked
 * against them. Words are then grouped by toneless pinyin and numbered, and the ids are used both
 * by the pinyin and group trees and by the pair tables. The vocabulary and trees are serialized,
 * pair counts are written as bucketed text tables, and the English counts are serialized last.
 */
package experiment;

import experiment.entity.CandidateRange;
import experiment.entity.EnglishBigram;
import experiment.entity.WordEntity;
import experiment.model.CombineModelBasedModifiedKN;
import experiment.model.ModelData;
import experiment.utils.SeriableUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import privovan.icboard.utils.PinyinUtil;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Writes the engines' assets (src/main/assets) from tools/data/words.txt, pairs.txt and english.txt.
 * Run from the project folder (README).
 */
public class ModelBuilder {

    public static void main(String[] args) throws Exception {
        String out = "src/main/assets/";
        // createDirectories also makes src/main/assets itself, so the later writers to out never
        // need a separate directory check.
        Files.createDirectories(Paths.get(out + "model"));

        // every syllable pinyin4j gives as a first reading, the one ToPinyin uses (m, n, ng, hng, e^ left out)
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        TreeSet<String> syllables = new TreeSet<>();
        // Walks the CJK Unified Ideographs block one char at a time, keeping only the first
        // reading of each character.
        for (char c = 0x4e00; c <= 0x9fa5; c++) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // The pattern allows lowercase letters only and needs at least one of a, e, i, o, u or
            // v, which is what rejects the vowelless and caret readings.
            if (readings != null && readings.length > 0 && readings[0].matches("[a-z]*[aeiouv][a-z]*")) {
                syllables.add(readings[0]);
            }
        }

        // word runs by syllable sequence ("ni hao"): single syllables first, then longer ones
        Map<String, List<WordEntity>> runs = new TreeMap<>();
        for (String line : Files.readAllLines(Paths.get("tools/data/words.txt"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            // A limit of 3 keeps spaces inside the translation field, so a line must have the
            // word, an integer frequency and the slash-separated translations.
            String[] p = line.split(" ", 3);
            String tone = PinyinUtil.ToPinyin(p[0]);
            String pinyin = PinyinUtil.pinyinWithoutTone(tone);
            for (String s : pinyin.split(" ")) {
                // Any syllable outside the set stops the build and reports the line with its toned
                // pinyin.
                if (!syllables.contains(s)) throw new IllegalArgumentException(line + ": " + tone);
            }
            int frequency = Integer.parseInt(p[1]);
            WordEntity word = new WordEntity(p[0]);
            word.setFrequency(frequency);
            word.setCombineNum(frequency);
            word.setA(ContantValues.startA);
            word.setEmission(1f);
            word.setSpellWithTone(tone);
            word.setPinyin(pinyin);
            List<String> trans = new ArrayList<>();
            // Each English gloss is prefixed with the toned pinyin and a colon, one entry per
            // slash-separated part.
            for (String english : p[2].split("/")) trans.add(tone + ":" + english);
            word.setTrans(trans);
            List<WordEntity> run = runs.get(pinyin);
            // A TreeMap keeps runs in sorted pinyin order, so ids come out the same for the same
            // input.
            if (run == null) runs.put(pinyin, run = new ArrayList<>());
            run.add(word);
        }

        ArrayList<WordEntity> vocabulary = new ArrayList<>();
        vocabulary.add(null);   // id 0 unused: a range ending at 0 reads as empty
        Map<String, Integer> ids = new HashMap<>();
        Map<String, CandidateRange> ranges = new TreeMap<>();
        // Pass 0 numbers the single-syllable runs and pass 1 numbers the ones containing a space,
        // so every single-syllable word gets a lower id than any multi-syllable word.
        for (int pass = 0; pass < 2; pass++) {
            for (Map.Entry<String, List<WordEntity>> run : runs.entrySet()) {
                if (run.getKey().contains(" ") != (pass == 1)) continue;
                int start = vocabulary.size();
                // Within a run, the most frequent word gets the lowest id.
                run.getValue().sort((a, b) -> b.getFrequency() - a.getFrequency());
                for (WordEntity word : run.getValue()) {
                    word.setWordId(vocabulary.size());
                    // If the same word text appears under two pinyin keys, the later id replaces
                    // the earlier one here.
                    ids.put(word.getWord(), word.getWordId());
                    vocabulary.add(word);
                }
                // Ranges are inclusive and contiguous: with only the null at index 0, a three-word
                // run gets ids 1 to 3 and range (1, 3).
                ranges.put(run.getKey(), new CandidateRange(start, vocabulary.size() - 1));
            }
        }

        // Reflection reaches the tree constructor and addSpellBranch, which are not otherwise
        // callable from here.
        Constructor<PinyinTree> pinyinTreeNew = PinyinTree.class.getDeclaredConstructor();
        pinyinTreeNew.setAccessible(true);
        PinyinTree pinyinTree = pinyinTreeNew.newInstance();
        Method addSpellBranch = PinyinTree.class.getDeclaredMethod("addSpellBranch", String.class, CandidateRange.class);
        addSpellBranch.setAccessible(true);
        int empty = 0;
        for (String syllable : syllables) {
            CandidateRange range = ranges.get(syllable);
            if (range == null) {
                // A syllable with no words still gets a branch, using the empty (0, 0) range, and
                // is counted for the summary.
                range = new CandidateRange(0, 0);
                empty++;
            }
            addSpellBranch.invoke(pinyinTree, syllable, range);
        }

        Constructor<GroupTree> groupTreeNew = GroupTree.class.getDeclaredConstructor();
        groupTreeNew.setAccessible(true);
        GroupTree groupTree = groupTreeNew.newInstance();
        for (Map.Entry<String, CandidateRange> range : ranges.entrySet()) {
            // Only multi-syllable keys become group branches, with spaces turned into apostrophes,
            // so "ni hao" becomes "ni'hao".
            if (range.getKey().contains(" ")) groupTree.addTreeBranch(range.getKey().replace(' ', '\''), range.getValue());
        }

        SeriableUtils.serial(out + "model/voc_word_emission_replace.tar", vocabulary);
        SeriableUtils.serial(out + "model/tree_pinyin_emission.tar", pinyinTree);
        SeriableUtils.serial(out + "model/tree_group_emission.tar", groupTree);

        // word pairs, keyed combineKey(word, next), and each word's pairs in all, keyed combineKey(word, 0):
        // one label (0) holds every word, and no word has id 0. Sorted keys go out in buckets of
        // ModelData.slice, index.txt holding each bucket's last position after a leading -1. The _fu
        // tables, for the negative keys of word ids from 32768 up, stay empty: no word id reaches 32768.
        CombineModelBasedModifiedKN model = new CombineModelBasedModifiedKN();
        TreeMap<Integer, Integer> pairs = new TreeMap<>();
        for (String line : Files.readAllLines(Paths.get("tools/data/pairs.txt"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] p = line.split(" ");
            int count = Integer.parseInt(p[2]);
            pairs.put(model.combineKey(ids.get(p[0]), ids.get(p[1])), count);
            pairs.merge(model.combineKey(ids.get(p[0]), 0), count, Integer::sum);
        }
        Field slice = ModelData.class.getDeclaredField("slice");
        slice.setAccessible(true);
        try (PrintWriter index = new PrintWriter(out + "index.txt");
             PrintWriter keys = new PrintWriter(out + "keys.txt");
             PrintWriter values = new PrintWriter(out + "value.txt")) {
            int position = -1, bucket = -1;
            for (Map.Entry<Integer, Integer> pair : pairs.entrySet()) {
                // Prints one index line per bucket passed. With a first key in bucket 2, -1 is
                // printed three times: the leading -1 and empty buckets 0 and 1. Bucket i then
                // spans positions index[i]+1 to index[i+1].
                for (; bucket < pair.getKey() / slice.getInt(null); bucket++) index.println(position);
                keys.println(pair.getKey());
                values.println(pair.getValue());
                position++;
            }
            // Closes the last bucket with the final position.
            index.println(position);
        }
        for (String name : new String[]{"index_fu", "keys_fu", "value_fu"}) {
            // Opening and closing each writer leaves an empty file, truncating any earlier one.
            new PrintWriter(out + name + ".txt").close();
        }
        long total = 0;
        // Starts at 1 to skip the null placeholder at index 0.
        for (int i = 1; i < vocabulary.size(); i++) total += vocabulary.get(i).getFrequency();
        try (PrintWriter keys = new PrintWriter(out + "label_keys.txt");
             PrintWriter values = new PrintWriter(out + "label_values.txt")) {
            // Writes the keys 0 to 100, followed by a single value, the summed frequency.
            for (int i = 0; i <= 100; i++) keys.println(i);
            values.println(total);
        }

        HashMap<String, Integer> unigram = new HashMap<>();
        ArrayList<EnglishBigram> bigram = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("tools/data/english.txt"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] p = line.split(" ");
            // Two fields make a unigram, and a repeated word keeps its last count. Any other line
            // is read as first word, second word, count.
            if (p.length == 2) unigram.put(p[0], Integer.parseInt(p[1]));
            else bigram.add(new EnglishBigram(p[0], p[1], Integer.parseInt(p[2])));
        }
        SeriableUtils.serial(out + "model/english_unigram.bin.data", unigram);
        SeriableUtils.serial(out + "model/english_bigram.bin.data", bigram);

        // Groups are ranges minus the single-syllable ones, and those number syllables.size() -
        // empty.
        System.out.println("vocabulary " + (vocabulary.size() - 1) + ", syllables " + syllables.size()
                + " (" + empty + " without words), groups " + (ranges.size() - syllables.size() + empty)
                + ", " + pairs.size() + " pair keys, english " + unigram.size() + " words, " + bigram.size() + " pairs");
    }
}
