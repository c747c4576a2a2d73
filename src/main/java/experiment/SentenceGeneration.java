/*
 * Turns a typed pinyin key into a word grid of candidates and tracks "special input" insertion
 * points inside that key. generateSentence splits the key into segmentation paths through
 * TreeProxy. createWordGrid then walks each path syllable by syllable, extending system group-tree
 * nodes and user-tree nodes held in two queues, and caches the candidates and the queue contents
 * for each syllable prefix. openICLabel, insertPYCH and removeLastCharacter share icNum, icPosMap,
 * icLen and icLabel to decide whether a typed character goes to the current insertion point in the
 * WordGrid or onto the key after it. clear resets this state and the caches, and onPick uses it to
 * restart from the spelling left after a chosen candidate.
 */
package experiment;

import android.content.Context;
import android.text.TextUtils;

import experiment.entity.WordEntity;

import privovan.icboard.entity.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SentenceGeneration {

    private WordGrid wordGrid;
    private TreeProxy treeProxy;
    /**
     * Candidate lists keyed by the quoted syllable prefix that createWordGrid builds, such as
     * "'ni'hao"; the stored list object is passed to the grid as is.
     */
    private Map<String, List<WordEntity>> inputCandidateCache;
    /**
     * Contents of the system queue after the syllable that ends a prefix, under the same keys as
     * inputCandidateCache, so that a cache hit can restore the queue for the next syllable.
     */
    private Map<String, List<QueueWrapper>> queueCacheSys;
    /**
     * Same as queueCacheSys, for the user-tree queue.
     */
    private Map<String, List<QueueWrapper>> queueCacheUser;

    /**
     * Maps each insertion point index to the key length at the moment it was opened; that point's
     * own two characters follow this offset in the key.
     */
    private Map<Integer, Integer> icPosMap;                                     //特殊输入法输入定位器
    private int icNum;                                  //进入特殊输入法模块计数，每次开启后自增
    /**
     * Characters written to the current insertion point so far; reaching 2 closes it.
     */
    private int icLen;
    /**
     * While true, insertPYCH sends characters to the WordGrid insertion point instead of appending
     * them to the key.
     */
    private boolean icLabel;

    /**
     * Set by findGroupWord when it finds a node of depth 4 or more with a range, which makes
     * findCandidate skip the single-syllable lookup; reset for each segmentation path.
     */
    private boolean findSingleWordFlag;


    public SentenceGeneration() {
        wordGrid = new WordGrid();
        treeProxy = TreeProxy.getInstance();
        icNum = 0;
        icPosMap = new HashMap<>();
        // Sentinel: with icNum 0, icPosMap.get(-1) + 2 is 0, so the substring calls that use it
        // keep the key from its start.
        icPosMap.put(-1, -2);
        inputCandidateCache = new HashMap<>();
        queueCacheSys = new HashMap<>();
        queueCacheUser = new HashMap<>();
    }


    //输入拼音串，转化为候选词字串
    public List<String> generateSentence(String string, int backbonePos) {
        // Each returned string is one segmentation path with its syllables separated by spaces;
        // the grid is rebuilt at backbonePos from all of them before the list is returned.
        List<String> results = treeProxy.splitSpell(string);
        createWordGrid(results, backbonePos);
        return results;
    }

    //生成候选字
    public List<Word> syntheticSentence() {
        return wordGrid.findAllCandidate();
    }

    /**
     * A null or empty string opens nothing and returns false. Otherwise the key length is stored
     * under the current icNum, and the WordGrid point is opened with that same index before icNum
     * is incremented, so later calls address it as icNum - 1. Example: a first call with "abc"
     * stores 0 → 3 and leaves icNum at 1.
     */
    public boolean openICLabel(String string) {
        if (TextUtils.isEmpty(string)) return false;
        icPosMap.put(icNum, string.length());

        //打开标志
        icLabel = true;
        icLen = 0;

        //记录第几次进入特殊输入
        wordGrid.openICLabel(icNum++);
        return true;
    }

    /**
     * While a point is open and has fewer than two characters, ch goes to WordGrid slot icNum - 1,
     * and the second character closes the point. Otherwise the key is cut after the last point's
     * offset plus its two characters, ch is appended and the grid is rebuilt. The paths are
     * returned only when icNum is 0; in every other case the result is null. Example: after
     * openICLabel("abc") and two point characters, newKey "abcxy" with ch 'z' becomes
     * "abcxy".substring(5) + 'z' = "z".
     */
    public List<String> insertPYCH(String newKey, char ch) {
        List<String> result = null;

        if (icLabel && icLen < 2) {
            //插入点后面的字符，特殊输入法
            wordGrid.updateIC(ch, icNum - 1);
            ++icLen;

            if (icLen >= 2) {
                icLabel = false;
                icLen = 0;
            }

        } else {
            //去掉粗体部分字符串，生成句子
            newKey = newKey.substring(icPosMap.get(icNum - 1) + 2);
            //添加输入字符，并生成句子
            newKey += ch;
            result = generateSentence(newKey, icNum - 1);

            if (icNum == 0) return result;

        }
        return null;
    }

    public void openICLabelForExperiment(int pos) {
        wordGrid.openICLabel(pos);
    }

    public void updateICForExperiment(char val, int index) {
        wordGrid.updateIC(val, index);
    }

    public String syntheticSentenceForExperiment() {
        return findMaxProSentence();
    }

    public void removeLastCharacter(String newKey) {
        // beginIndex is the key length stored for the last insertion point, or -2 when there is
        // none. A longer key drops its last character after the point. A length of exactly
        // beginIndex + 2 reopens the point with one character. A length of beginIndex + 1 or
        // beginIndex removes the point. Example with no points: beginIndex -2, so key "abc" takes
        // the first branch and rebuilds from "ab".
        int beginIndex = icPosMap.get(icNum - 1);
        int len = newKey.length();

        if (len > beginIndex + 2) {
            //去掉补全部分字符串，生成句子
            newKey = newKey.substring(beginIndex + 2, len - 1);

            generateSentence(newKey, icNum - 1);

        } else if (len == beginIndex + 2) {
            // The point goes back to holding one character. Its node map is cleared and the grid
            // is rebuilt at icNum - 2 from the segment between the previous point and this one.
            // The point's first character, at beginIndex, is then written back. With icNum 1,
            // icPosMap.get(-1) gives -2, so that segment starts at 0.
            icLabel = true;
            icLen = 1;

            //清空当前特殊输入节点和词性概率
            wordGrid.clearICNodeMap(icNum - 1);

            //删除最后一个字符，重新生成句子
            generateSentence(newKey.substring(icPosMap.get(icNum - 2) + 2, beginIndex), icNum - 2);

            wordGrid.openICLabel(icNum - 1);
            wordGrid.updateIC(newKey.charAt(beginIndex), icNum - 1);

        } else if (len == beginIndex + 1) {

            icLen = 0;
            icLabel = false;
            // icNum is decremented before the next lookup, so icPosMap.get(icNum - 1) now refers
            // to the previous point or to the -1 sentinel.
            icPosMap.remove(--icNum);

            //去掉补全部分字符串，生成句子
            newKey = newKey.substring(icPosMap.get(icNum - 1) + 2, beginIndex);
            generateSentence(newKey, icNum - 1);

        } else if (len == beginIndex) {
            icLen = 0;
            icLabel = false;
            // Same as the previous branch, except that the rebuilt segment ends at len - 1, which
            // here is beginIndex - 1.
            icPosMap.remove(--icNum);

            //去掉前一个插入点，重新生成句子，并删除最后一个点
            newKey = newKey.substring(icPosMap.get(icNum - 1) + 2, len - 1);

            generateSentence(newKey, icNum - 1);

        }

    }

    /**
     * 查找词图中概率最大的路径
     */
    private String findMaxProSentence() {
        return wordGrid.getMaxProSentence();
    }

    public void createWordGrid(List<String> stringList, int backBonePos) {
        // clearBackBone is told whether there are no paths at all. Each path is processed on its
        // own with fresh queues. For every syllable, the candidate list and both queue states come
        // from the cache when the prefix was seen before, in this path or an earlier one;
        // otherwise they are computed and stored.
        wordGrid.clearBackBone(backBonePos, stringList.size() == 0);
        StringBuilder stringBuilder = new StringBuilder();
        for (String string : stringList) {
            findSingleWordFlag = false;
            String[] strings = string.split(" ");

            stringBuilder.setLength(0);
            CustomQueue<QueueWrapper> userQueue = new CustomQueue<>();
            CustomQueue<QueueWrapper> sysQueue = new CustomQueue<>();

            for (int i = 0; i < strings.length; i++) {
                // The single letters "i", "u" and "v" are replaced in the strings array itself, so
                // the cache key, the lookups and the array passed to the grid all see the replaced
                // syllable.
                if (strings[i].equals("i"))
                    strings[i] = "o";
                else if (strings[i].equals("u"))
                    strings[i] = "y";
                else if (strings[i].equals("v"))
                    strings[i] = "b";
                stringBuilder.append("'" + strings[i]);
                List<WordEntity> list = null;
                // On a miss the system lookup runs first, and its list is then extended in place
                // by the user lookup; each lookup consumes and refills its own queue.
                if ((list = inputCandidateCache.get(stringBuilder.toString())) == null) {
                    list = solveByUserGroup(findCandidate(strings[i], sysQueue), strings[i], userQueue);
                    inputCandidateCache.put(stringBuilder.toString(), list);

                    List<QueueWrapper> sysSnapshot = new ArrayList<>();
                    int sysSize = sysQueue.size();
                    // Taking the snapshot drains the queue, so the restore below is needed after a
                    // miss as well as after a hit.
                    for(int j = 0;j<sysSize;j++){
                        sysSnapshot.add(sysQueue.deQueue());
                    }
                    queueCacheSys.put(stringBuilder.toString(), sysSnapshot);

                    List<QueueWrapper> userSnapshot = new ArrayList<>();
                    int userSize = userQueue.size();
                    for(int j = 0;j<userSize;j++){
                        userSnapshot.add(userQueue.deQueue());
                    }
                    queueCacheUser.put(stringBuilder.toString(), userSnapshot);
                }
                // Both queues are reset to the cached state for this prefix, which is the node set
                // that the next syllable of this path extends.
                List<QueueWrapper> savedSys = queueCacheSys.get(stringBuilder.toString());
                sysQueue.clear();
                for(QueueWrapper item : savedSys) sysQueue.enQueue(item);

                List<QueueWrapper> savedUser = queueCacheUser.get(stringBuilder.toString());
                userQueue.clear();
                for(QueueWrapper item : savedUser) userQueue.enQueue(item);
                // The grid receives the syllable index, its candidate list, whether it is the last
                // syllable, all syllables of the path and backBonePos.
                wordGrid.createWordGrid(i, list, i == strings.length - 1, strings, backBonePos);
            }
        }
    }

    //读取用户词库，获取用户已打好的词库
    private List<WordEntity> solveByUserGroup(List<WordEntity> candidateList, String spell, CustomQueue<QueueWrapper> queue) {
        // The loop count is fixed before any enqueue, so only the len nodes present at entry are
        // dequeued. Each is extended by spell in the user tree. Every found node is enqueued with
        // pinyinLen + 1, and its words, when present, are added to candidateList with that length.
        // candidateList is modified in place and returned.
        int len = queue.size();
        boolean preWordFlag = false;
        if (len != 0) {
            for (int j = 0; j < len; j++) {
                QueueWrapper entity = queue.deQueue();
                List<UserTree.Tree> parentTreeList = treeProxy.findUserNodeListBySpellAndNode(spell, entity.userTreeNode, false);
                if (parentTreeList != null) {
                    for (UserTree.Tree userTree : parentTreeList) {
                        if (userTree.words != null) {
                            //存在单字的候选词典和普通词典，所以当存在用户词的时候，当px前四个的时候应该就没有用户词之外的单字
                            if (userTree.depth >= 4) preWordFlag = true;

                            treeProxy.getWordWithoutDouble(candidateList, userTree, (byte) (entity.pinyinLen + 1));
                        }
                        //用户树节点入队，系统树节点为空
                        queue.enQueue(new QueueWrapper(userTree, entity.pinyinLen + 1));
                    }
                }

            }
        }
        //没找到深度不小于4的用户词时，按单字找
        if (!preWordFlag) {
            // firstInput true lets a null node mean the root; with false,
            // findUserNodeListBySpellAndNode returns null for a null node.
            List<UserTree.Tree> parentTreeList = treeProxy.findUserNodeListBySpellAndNode(spell, null, true);
            if (parentTreeList != null) {
                for (UserTree.Tree userTree : parentTreeList) {
                    treeProxy.getWordWithoutDouble(candidateList, userTree, (byte) 1);
                    queue.enQueue(new QueueWrapper(userTree, 1));
                }
            }
        }


        return candidateList;
    }

    /**
     * 查找候选词
     *
     * @param spell
     * @return
     */
    private List<WordEntity> findCandidate(String spell, CustomQueue<QueueWrapper> queue) {
        List<WordEntity> beyondInputRangeResult = new ArrayList<>();
        // A non-empty queue holds the system nodes from the previous syllable of the path; each is
        // extended through findGroupWord, which enqueues the children. An empty queue means the
        // first syllable, so only the root lookup runs.
        int len = queue.size();
        if (len != 0) {
            findSingleWordFlag = false;
            for (int j = 0; j < len; j++) {
                QueueWrapper entity = queue.deQueue();
                beyondInputRangeResult.addAll(findGroupWord(spell, entity.sysTreeNode, entity.pinyinLen, queue));
            }

            // The single-character lookup from the root is skipped when findGroupWord set
            // findSingleWordFlag for any of these nodes, that is, when it found a node of depth 4
            // or more with a range.
            if (!findSingleWordFlag) {
                List<WordEntity> singleWord = null;
                if ((singleWord = findSingleWord(spell, queue)) != null)
                    beyondInputRangeResult.addAll(singleWord);
            }
        } else {
            List<WordEntity> singleWord = null;
            if ((singleWord = findSingleWord(spell, queue)) != null)
                beyondInputRangeResult.addAll(singleWord);
        }
        return beyondInputRangeResult;
    }

    /**
     * 寻找分词
     *
     * @param spell
     * @return
     */
    private List<WordEntity> findGroupWord(String spell, GroupTree.Tree node, int len, CustomQueue<QueueWrapper> queue) {
        // With firstInput false a null node yields null, so nothing is added or enqueued. Words
        // from each child's range get pinyinLen len + 1. Both branches add words the same way;
        // only depth 4 or more also sets findSingleWordFlag.
        List<GroupTree.Tree> proxyNodeList = treeProxy.findGroupNodeListBySpellAndNode(spell, node, false);
        List<WordEntity> beyondInputRangeWords = new ArrayList<>();     //分词词典中找到的候选字
        if (proxyNodeList != null) {
            for (GroupTree.Tree proxyNode : proxyNodeList) {
                if (proxyNode.depth >= 4) {
                    if (proxyNode.range != null) {
                        findSingleWordFlag = true;
                        beyondInputRangeWords.addAll(treeProxy.findWordByRange(proxyNode.range, (byte) (len + 1)));
                    }
                } else {
                    if (proxyNode.range != null)
                        beyondInputRangeWords.addAll(treeProxy.findWordByRange(proxyNode.range, (byte) (len + 1)));
                }
                //把空的分组节点也入队
                queue.enQueue(new QueueWrapper(proxyNode, len + 1));
            }
        }

        return beyondInputRangeWords;
    }

    //按单字查找候选字，并把首层分组节点入队
    private List<WordEntity> findSingleWord(String spell, CustomQueue<QueueWrapper> queue) {
        // Root group nodes for spell are enqueued with length 1, so that later syllables can build
        // phrases from them. The single-character range from the pinyin tree is expanded with
        // length 1.
        List<GroupTree.Tree> proxyNodeList = treeProxy.findGroupNodeListBySpellAndNode(spell, null, true);
        List<WordEntity> singleWords = treeProxy.findWordByRange(treeProxy.findWordsBySpell(spell), (byte) 1);
        if (proxyNodeList != null) {
            for (GroupTree.Tree proxyNode : proxyNodeList) {
                queue.enQueue(new QueueWrapper(proxyNode, 1));
            }
        }
        return singleWords;
    }

    public void clear() {
        // Restores the constructor's state, including the -1 sentinel, except that the existing
        // WordGrid is cleared rather than replaced.
        wordGrid.clear();
        //特殊输入管理器的清0
        icPosMap.clear();
        icPosMap.put(-1, -2);
        icNum = 0;
        icLen = 0;
        icLabel = false;
        inputCandidateCache.clear();
        queueCacheUser.clear();
        queueCacheSys.clear();
    }

    public boolean getICState() {
        return icLabel;
    }

    public String onPick(WordGrid.BackboneNode backboneNode) {
        // The remaining spelling is read before clear, because clear resets the grid. A null or
        // empty spelling is returned as is, with everything cleared; otherwise the grid is rebuilt
        // at icNum - 1, which is -1 after clear.
        String newKey = wordGrid.getRemainSpellFromBackbone(backboneNode);
        clear();
        if (TextUtils.isEmpty(newKey)) {
            return newKey;
        }
        createWordGrid(treeProxy.splitSpell(newKey), icNum - 1);
        return newKey;
    }

    //在词将已经加载完毕时对词库进行加载。
    public void initComplete() {
        treeProxy.initComplete();
    }

    public void insertUserWord(String word, String pinyin, String spellWithTone){
        treeProxy.insertUserWord(word, pinyin, spellWithTone);
    }

    public void initUserWord(Context context){
    }

    /**
     * Each instance holds either a user-tree node or a system group-tree node, with the other
     * field left null. pinyinLen is the number of syllables matched along that node's path,
     * starting at 1 from the root.
     */
    private class QueueWrapper {
        UserTree.Tree userTreeNode;
        GroupTree.Tree sysTreeNode;
        int pinyinLen;

        public QueueWrapper(UserTree.Tree userTreeNode, int pinyinLen) {
            this.userTreeNode = userTreeNode;
            this.pinyinLen = pinyinLen;
        }

        public QueueWrapper(GroupTree.Tree sysTreeNode, int pinyinLen) {
            this.sysTreeNode = sysTreeNode;
            this.pinyinLen = pinyinLen;
        }
    }
}
