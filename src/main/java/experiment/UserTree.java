/*
 * Keeps the user's own words in a trie keyed by pinyin syllables, one level per syllable, where
 * each node can hold the words whose syllables end there with a toned spelling and a use count. A
 * single instance is created on first request, and a background thread fills it from the
 * database's user group. New input adds words or raises their counts. Lookups walk the trie from
 * the root or from a node found earlier, and the counts are merged into candidate lists built
 * elsewhere. Every method that reads or changes the maps is synchronized on the instance, so
 * loading, input and lookups take turns.
 */
package experiment;

import experiment.entity.WordEntity;

import privovan.icboard.db.DbOperate;
import privovan.icboard.utils.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

/**
 * 存放用户输入的词语，按拼音音节逐层组织，并且与已给词库无关；
 * 使用单例模式
 */
public class UserTree {

    /**
     * One trie node: the root has no syllable, and each child is reached by one syllable.
     */
    public static class Tree{
        /**
         * Stays null for a node created at the last syllable of a word until a longer word passes
         * through it; findBeyondInputRangeWord treats a null here as a leaf.
         */
        Map<String, Tree> children;
        String pinyin;
        int depth;                   //记录节点所在的层数
        /**
         * Word to its tone spelling and count, present only where at least one word's syllables
         * end at this node.
         */
        Map<String, UserWordInfo> words;
    }

    /**
     * Count and toned spelling of one user word, stored under the word as its key.
     */
    private class UserWordInfo {
        String spellWithTone;
        int frequency;

        public UserWordInfo(String spellWithTone, int frequency) {
            this.spellWithTone = spellWithTone;
            this.frequency = frequency;
        }

        public String getSpellWithTone() {
            return spellWithTone;
        }

        public void setSpellWithTone(String spellWithTone) {
            this.spellWithTone = spellWithTone;
        }

        public int getFrequency() {
            return frequency;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }
    }

    private Tree root;
    /**
     * Volatile so that the unlocked first check in getInstance never sees a half-built instance.
     */
    private static volatile UserTree instance;

    private UserTree(){
        root = new Tree();
        root.children = new HashMap<>();
    }

    /**
     * 在多线程中使用单例模式中需要将代码作同步处理
     */
    public static UserTree getInstance(){
        // Checked again under the lock, so two threads arriving together build and load only one
        // tree.
        if(instance == null){
            synchronized (UserTree.class) {
                if(instance == null){
                    instance = new UserTree();
                    // Loading starts only once, under the lock. It runs on another thread, so
                    // getInstance returns before the database words are in the tree; the methods
                    // that touch the tree's maps hold the tree's lock, so loading and lookups
                    // take turns.
                    instance.init();
                }
            }
        }
        return instance;
    }

    /**
     * Any exception stops the load at that point; the words inserted before it stay in the tree.
     */
    private void init(){
        Thread thread   = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    List<WordEntity> list = DbOperate.getInstance(BaseApplication.getContext()).queryUserGroup();
                    for (WordEntity entity : list)
                        createSingleWordEntity_init(entity);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    //该函数在初始化时使用，与createSingleWordEntity(String word, String pinyin, String spellWithTone)类似，
    //但直接使用数据库中记录的词频
    private synchronized void createSingleWordEntity_init(WordEntity wordEntity){
        //拼音以单引号或空白分隔
        String [] pinyins = wordEntity.getPinyin().split("['\\s]");
        // Example: pinyin "xi'an" gives syllables xi and an, so the word is stored at root, then
        // xi, then an.
        int length = pinyins.length;
        Tree tree = root;
        //在每层中寻找
        for(int i = 0; i<length; i++){
            // An existing node is reused, so words that share leading syllables share the path
            // down to where they differ.
            if(tree.children != null && tree.children.containsKey(pinyins[i])) {
                tree = tree.children.get(pinyins[i]);
                tree.depth = i+1;
                if(i == length-1){
                    //最后一个需要添加汉字
                    if(tree.words == null){
                        tree.words = new HashMap<>();
                        // Put replaces any entry for the same word, so the database count is taken
                        // as it is rather than added to.
                        tree.words.put(wordEntity.getWord(), new UserWordInfo(wordEntity.getSpellWithTone(),
                                wordEntity.getFrequency()));
                    }else{
                        //向已有的group中添加汉字，
                        tree.words.put(wordEntity.getWord(), new UserWordInfo(wordEntity.getSpellWithTone(),
                                wordEntity.getFrequency()));
                    }
                }
            }else{
                if(tree.children == null) tree.children = new HashMap<>();
                Tree childTree = new Tree();
                childTree.pinyin = pinyins[i];
                childTree.depth = i+1;
                // Only a node that is not last gets a child map now; a last node keeps null
                // children and becomes a leaf.
                if(i != length-1) childTree.children = new TreeMap<>();
                else{
                    if(childTree.words == null){
                        childTree.words = new HashMap<>();
                        childTree.words.put(wordEntity.getWord(), new UserWordInfo(wordEntity.getSpellWithTone(),wordEntity.getFrequency()));
                    }
                }
                //插入新的搜索节点
                tree.children.put(pinyins[i], childTree);
                tree = childTree;
            }
        }
    }

    //向用户词库中添加词语，已存在时词频加1
    public synchronized void createSingleWordEntity(String word, String pinyin, String spellWithTone) {
        //存放字典
        String [] pinyins = pinyin.split("['\\s]");
        // Split as createSingleWordEntity_init splits, so a word reaches the same nodes when it is
        // entered and when it is loaded again.
        int length = pinyins.length;
        // The walk matches createSingleWordEntity_init; only the count handling differs: a new
        // word starts at 1.
        Tree tree = root;
        //在每层中寻找
        for(int i = 0; i<length; i++){
            if(tree.children != null && tree.children.containsKey(pinyins[i])) {
                tree = tree.children.get(pinyins[i]);
                tree.depth = i+1;
                if(i == length-1){
                    //最后一个需要添加汉字
                    if(tree.words == null){
                        tree.words = new HashMap<>();
                        tree.words.put(word, new UserWordInfo(spellWithTone, 1));
                    }else{
                        //向已有的group中添加汉字，
                        UserWordInfo userWordInfo = tree.words.get(word);
                        // A repeated entry of the same word on the same syllables adds 1, for
                        // example 4 becomes 5.
                        if(userWordInfo != null) userWordInfo.setFrequency(userWordInfo.getFrequency()+1);
                        else {
                            userWordInfo = new UserWordInfo(spellWithTone,1);
                            tree.words.put(word, userWordInfo);
                        }
                    }
                }
            }else{
                if(tree.children == null) tree.children = new HashMap<>();
                Tree childTree = new Tree();
                childTree.pinyin = pinyins[i];
                childTree.depth = i+1;
                if(i != length-1) childTree.children = new TreeMap<>();
                else{
                    if(childTree.words == null){
                        childTree.words = new HashMap<>();
                        childTree.words.put(word, new UserWordInfo(spellWithTone,1));
                    }else{
                        UserWordInfo userWordInfo = childTree.words.get(word);
                        if(userWordInfo != null) userWordInfo.setFrequency(userWordInfo.getFrequency()+1);
                        else {
                            userWordInfo = new UserWordInfo(spellWithTone,1);
                            childTree.words.put(word, userWordInfo);
                        }
                    }
                }
                //插入新的搜索节点
                tree.children.put(pinyins[i], childTree);
                tree = childTree;
            }
        }
    }


    /**
     * 从给定节点（为空时从根节点）出发，按音节查找后续的节点
     */
    public synchronized Tree findGroupTreeNodeBySpellAndNode(String syllables, Tree currentTree) {
        // Only single spaces separate syllables here, so an apostrophe stays part of a syllable
        // and will not match keys made by the inserts. Example: "ni hao" goes root, then ni, then
        // hao, and returns the hao node; any missing syllable gives null.
        String [] pinyins = syllables.split(" ");
        if(currentTree == null) currentTree = root;
        for (String tmpPinyin:pinyins) {
            if(currentTree.children != null && currentTree.children.containsKey(tmpPinyin))
                currentTree = currentTree.children.get(tmpPinyin);
            else return null;
        }
        return currentTree;
    }

    /**
     * Looks one level down only: each given pinyin is tried as a direct child of the node.
     * Example: children a and e with input [a, o, e] give [a-node, e-node] in input order; no
     * match gives null, not an empty list.
     */
    public synchronized List<Tree> findGroupTreeNodeBySpellAndNode(List<String> pinyins, Tree currentTree){
        if(currentTree == null) currentTree = root;
        List<Tree> trees = new ArrayList<>();
        for (String pinyin : pinyins) {
            if(currentTree.children != null && currentTree.children.containsKey(pinyin)) trees.add(currentTree.children.get(pinyin));
        }
        return trees.size() == 0 ? null:trees;
    }


    /**
     * 在Group中查找到汉字后，去除和字典中重复的汉字，
     * 并把用户词库比静态词库多出的部分加入列表
     */
    public synchronized void getWordWithoutDouble(List<WordEntity> wordEntities, Map<String, UserWordInfo> userword, byte len){
        // Nothing is added or changed when the node holds no words.
        if(userword == null || userword.size() == 0) return ;
        Map<String, UserWordInfo> dupMap = new HashMap<>(userword);  //复制一份，避免修改原Map
        // A word already in the list gets its user count and is dropped from the copy, so the
        // second loop appends only words missing from the list. Example: list [A, B] and user
        // words {B:3, C:2} set B's user count to 3 and append C.
        for (WordEntity wordEntity : wordEntities) {
            UserWordInfo userWordInfo = dupMap.get(wordEntity.getWord());
            if(userWordInfo != null){
                wordEntity.setUser_frequency(userWordInfo.getFrequency());
                dupMap.remove(wordEntity.getWord());
            }
        }
        for(Map.Entry<String,UserWordInfo> entry:dupMap.entrySet()){
            UserWordInfo val = entry.getValue();
            WordEntity wordEntity = new WordEntity(entry.getKey());
            wordEntity.setSpellWithTone(val.getSpellWithTone());
            // Appended user words get emission 1 and use their user count as both counts, since
            // the list has no dictionary values for them.
            wordEntity.setEmission(1F);
            wordEntity.setFrequency(val.getFrequency());
            wordEntity.setUser_frequency(val.getFrequency());
            wordEntity.setPinyinLen(len);  //记录拼音的长度
            wordEntities.add(wordEntity);
        }
    }


    /**
     * 按根节点下给定的拼音，用用户词典中的词频更新列表中词语的词频
     */
    public synchronized void updateDictionary(List<WordEntity> wordEntities, String wordSpells) {
        // Keys under the root are single syllables, because inserts split on apostrophes and
        // whitespace, so a multi-syllable wordSpells finds nothing here.
        Tree currentTree = root.children.get(wordSpells);
        if(currentTree== null) return;
        Map<String, UserWordInfo> lastMap = currentTree.words;
        if(lastMap == null) return;
        for (WordEntity entity : wordEntities) {
            UserWordInfo userWordInfo = lastMap.get(entity.getWord());
            if(userWordInfo != null){
                // The user count is added to the dictionary count, for example 10 plus 3 gives 13.
                entity.setFrequency(entity.getFrequency()+userWordInfo.getFrequency());
            }
        }

    }


    /**
     * 按给定节点，用用户词典中的词频更新列表中词语的词频
     */
    public synchronized void updateDictionary(List<WordEntity> wordEntities, Tree currentTree) {
        // currentTree must not be null; unlike the lookups, this method does not fall back to the
        // root.
        Map<String, UserWordInfo> lastMap = currentTree.words;
        if(lastMap == null) return;
        for (WordEntity wordEntity : wordEntities) {
            UserWordInfo userWordInfo = lastMap.get(wordEntity.getWord());
            if(userWordInfo != null){
                wordEntity.setFrequency(wordEntity.getFrequency()+userWordInfo.getFrequency());
            }
        }
    }


    /***
     * 在给定节点下的叶子节点中找到词频最高的用户词语
     */
    public synchronized WordEntity findBeyondInputRangeWord(Tree currentTree) {
        WordEntity wordEntity = null;
        // A node without children returns null even if it holds words itself, because only the
        // nodes below it are searched.
        if(currentTree.children == null ) return wordEntity;
        // Starting at 0 means a word is picked only if its count is above 0.
        int max = 0;
        //利用栈实现深度优先遍历，便于找到UserTree中符合条件的词语
        Stack<Tree> stack = new Stack<>();
        stack.push(currentTree);
        while (!stack.isEmpty()){
            Tree tree = stack.pop();
            //向下寻找到了尽头，如果有Words则取出来
            if( tree.children == null ) {
                if(tree.words != null){
                    Set<String> nodeWords = tree.words.keySet();
                    for (String s:nodeWords) {
                        // A strict greater-than keeps the first word found on a tie; which one
                        // that is depends on map and stack order.
                        if(max < tree.words.get(s).getFrequency()){
                            UserWordInfo userWordInfo = tree.words.get(s);
                            max  = userWordInfo.getFrequency();
                            wordEntity = new WordEntity(s);
                            wordEntity.setFrequency(userWordInfo.getFrequency());
                            wordEntity.setEmission(1.0F);
                            wordEntity.setSpellWithTone(userWordInfo.getSpellWithTone());
                        }
                    }
                }
            }else{
                Set<String> childPinyin = tree.children.keySet();
                for (String s:childPinyin) {
                    stack.push(tree.children.get(s));
                }
            }
        }
        return wordEntity;
    }
}
