/*
 * Single shared instance over the character table, pinyin tree, group tree and user tree used for
 * pinyin input. getInstance loads the character table, and initComplete must run before the
 * tree-based methods, which dereference the fields it sets. splitSpell segments a raw letter
 * string: splitByFWM records, for every start position, each end position the pinyin tree reaches,
 * and generatePath searches these edges breadth-first for the segmentations with the fewest
 * weighted syllables. The lookup methods delegate to the trees, and findWordByRange turns an index
 * range from a tree node into WordEntity objects from the character table.
 */
package experiment;

import android.util.Log;

import experiment.entity.CandidateRange;
import experiment.entity.WordEntity;
import experiment.model.ModelData;
import experiment.utils.SeriableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class TreeProxy {
    private static TreeProxy instance;

    private PinyinTree pinyinTree;
    private GroupTree groupTree;
    private List<WordEntity> chineseList;
    private UserTree userTree;

    private TreeProxy() {

    }

    public static TreeProxy getInstance() {
        // The first call builds the instance and loads the character table; every later call
        // returns that same object.
        if (instance == null) {
            instance = new TreeProxy();
            instance.init();
        }
        return instance;
    }

    public void initComplete() {
        //构建拼音汉字树
        pinyinTree = PinyinTree.getInstance();

        //构建拼音分组树
        groupTree = GroupTree.getInstance();

        //初始化模型
        ModelData.GetInstance();

        //构建用户词典树
        userTree = UserTree.getInstance();
    }

    private void init() {
        // 加载汉字表
        long startTime = System.currentTimeMillis();
        try {
            // On any exception the stack trace is printed and chineseList stays null, so
            // findWordByRange and findWordEntityByPos would then throw NullPointerException.
            chineseList = (List) SeriableUtils.unserializeGroup("model/voc_word_emission_replace.tar", ArrayList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("consume", "init: " + (System.currentTimeMillis()-startTime));
    }


    // ====================== 汉字 ===========================
    // 汉字表
    public List<WordEntity> getChineseList() { return chineseList; }

    // ====================== 拼音 ===========================
    // 结构体  Vertex
    class Vertex {
        /**
         * Head of the linked list of edges for syllables that start at this character position.
         */
        Edge edge;
        byte node;   // 拼音节点下标

        public Vertex(int node) {
            this.node = (byte) node;
        }
    }

    // 结构体  Edge
    class Edge {        // 边或节点
        Edge next;
        /**
         * node is the index of the last character of the syllable. weight is 0 when the pinyin
         * tree node at that index has a range and 1 otherwise. Both values are stored as byte.
         */
        byte node;   // 节点对应下标
        byte weight;      // 边可以理解是否有穿透或纠错的权重

        public Edge(int node, int weight) {
            this.node = (byte) node;
            this.weight = (byte) weight;
        }
    }

    // 邻接表存储拼音图，输入未解析拼音串
    private List<String> splitByFWM(String spell) {
        // An empty spell gives an empty list. For each start i, the pinyin tree is walked from the
        // root one character at a time; each reached node adds an edge ending at j, and the walk
        // stops at the first character with no node. New edges are pushed at the head, so each
        // list runs from the longest syllable to the shortest. Example: nodes for the first 1, 2
        // and 3 characters but none for 4 give edges ending at 2, 1 and 0, in that order.
        int n = spell.length();     // 顶点个数
        if (n == 0) return new ArrayList<>();

        char[] spellChar = spell.toCharArray();
        Vertex[] adjacencyList = new Vertex[n];

        for (int i = 0; i < n; i++) {
            adjacencyList[i] = new Vertex(i);     // 临接表实现

            PinyinTree.SpellTree spellTree = pinyinTree.findSpellTreeNodeBySpellAndNode(spellChar[i], null);
            // A start character with no tree node gets no edges, so no path can continue through
            // that position.
            if (spellTree != null) {

                Edge edge;
                if (spellTree.range != null) {
                    edge = new Edge(i, 0);
                } else {
                    edge = new Edge(i, 1);
                }

                adjacencyList[i].edge = edge;

                for (int j = i + 1; j < n; j++) {

                    spellTree = pinyinTree.findSpellTreeNodeBySpellAndNode(spellChar[j], spellTree);
                    if (spellTree == null) break;

                    Edge nextEdge;
                    if (spellTree.range != null) {
                        nextEdge = new Edge(j, 0);
                    } else {
                        nextEdge = new Edge(j, 1);
                    }

                    nextEdge.next = adjacencyList[i].edge;
                    adjacencyList[i].edge = nextEdge;

                }
            }
        }

        return generatePath(adjacencyList, spell);

    }

    private List<String> generatePath(Vertex[] adjacencyList, String spell) {
        // Paths start from the edges of position 0. At every position, when any weight-0 edge
        // exists only those are followed; otherwise all weight-1 edges are followed and the path
        // weight grows by 1. A lower finished weight clears the earlier results and an equal one
        // is added, so every least-weight segmentation is returned. Example: for "abcd" with
        // weight-0 edges 0→1 and 2→3, the result is "ab cd" with weight 0.
        int n = adjacencyList.length;
        Edge edge = adjacencyList[0].edge;
        LinkedList<Edge> edgeZeroQueue = new LinkedList<>(); // 完全匹配路径
        LinkedList<Edge> edgeOneQueue = new LinkedList<>();
        Queue<QueueWrapper> queue = new LinkedList<>();

        while (edge != null) {
            if (edge.weight == 0) edgeZeroQueue.add(edge);
            else edgeOneQueue.add(edge);
            edge = edge.next;
        }

        if(edgeZeroQueue.size()>0)
            for (Edge e : edgeZeroQueue) {
                String syllable = spell.substring(0, e.node + 1);
                queue.add(new QueueWrapper(syllable, e.node + 1, 0));
            }
        else
            for (Edge e : edgeOneQueue) {
                String syllable = spell.substring(0, e.node + 1);
                queue.add(new QueueWrapper(syllable, e.node + 1, 1));
            }

        //取权重最小的路径(权重相同保留所有)
        int minSegment = Integer.MAX_VALUE;
        List<String> result = new ArrayList<>();

        while (!queue.isEmpty()) {
            QueueWrapper entity = queue.poll();
            if (entity.nextPos >= n) {
                if (entity.weight < minSegment) {
                    result.clear();
                    result.add(entity.syllable);
                    minSegment = entity.weight;
                } else if (entity.weight == minSegment) {
                    result.add(entity.syllable);
                }
                continue;
            }

            edgeZeroQueue.clear();
            edgeOneQueue.clear();
            // A position with no edges adds nothing, so paths that reach it are dropped; if
            // position 0 has no edges the result is empty.
            Vertex vertex = adjacencyList[entity.nextPos];
            edge = vertex.edge;
            while(edge!=null){
                if (edge.weight == 0) edgeZeroQueue.add(edge);
                else edgeOneQueue.add(edge);
                edge = edge.next;
            }
            if(edgeZeroQueue.size()>0)
                for(Edge e : edgeZeroQueue){
                    String syllable = entity.syllable + " " + spell.substring(entity.nextPos, e.node + 1);
                    queue.add(new QueueWrapper(syllable, e.node + 1, entity.weight + 0));
                }
            else
                for(Edge e : edgeOneQueue){
                    String syllable = entity.syllable + " " + spell.substring(entity.nextPos, e.node + 1);
                    queue.add(new QueueWrapper(syllable, e.node + 1, entity.weight + 1));
                }
        }
        return result;
    }


    // 根据邻接矩阵 adjacencyMatrix，得到候选路径
    private List<String> generatePath(int[][] adjacencyMatrix, String spell) {
        // Searches breadth-first from position 0, following matrix cells equal to 0, with
        // syllables at most 7 characters long. Every node has segment 0, so every complete path
        // passes the <= test. Once a complete path is found no new nodes are enqueued, but nodes
        // already queued are still expanded and their complete paths collected. Each result has
        // its leading space trimmed.
        int minSegment = Integer.MAX_VALUE;
        int n = adjacencyMatrix.length;
        boolean findSentence = false;
        CustomQueue<LinkNode> queue = new CustomQueue<>();
        queue.enQueue(new LinkNode("", 0, 0));
        int limitLength;
        List<LinkNode> tempList = new ArrayList<>();
        while (!queue.empty()) {
            LinkNode entity = queue.deQueue();
            limitLength = Math.min(n, entity.nextPos + 7);
            for (int j = entity.nextPos; j < limitLength; j++) {
                if (adjacencyMatrix[entity.nextPos][j] == 0) {
                    LinkNode temp = new LinkNode(entity.syllable + " " + spell.substring(entity.nextPos, j + 1), j + 1, 0);
                    if (j + 1 >= n) {
                        if (temp.segment <= minSegment) {
                            tempList.add(temp);
                            minSegment = temp.segment;
                            findSentence = true;
                        }
                    }

                    if (!findSentence)
                        queue.enQueue(temp);

                }
            }
        }

        List<String> synSegmentList = new ArrayList<>();
        for (LinkNode entity : tempList) {
            synSegmentList.add(entity.syllable.trim());   //去掉最前面的空格
        }

        return synSegmentList;
    }

    /***
     * 查找以该pos为起点，向后最大匹配出现的group拼音串的长度
     *
     * @param pos
     * @param spellList
     * @return 最大匹配长度
     */
    public int findMaxGroupLength(int pos, List<String> spellList) {
        // Walks the group tree from the root with consecutive syllables starting at pos and
        // returns how many matched before the first miss. Example: list ["a","b","c"] with pos 0,
        // where "a" and then "b" are found but "c" is not, gives 2. A pos at the end gives 0, and
        // a pos beyond it gives a negative number.
        GroupTree.Tree search = null;
        int size = spellList.size();

        for (int j = pos; j < size; j++) {

            //切词，然后寻找分词出现的最大词汇长度
            search = groupTree.findGroupTreeNodeBySpellAndNode(spellList.get(j), search);
            if (search == null)
                return j - pos;

        }
        return size - pos;
    }

    // 在分组树中查找父节点下对应拼音的子节点
    public GroupTree.Tree findGroupNodeBySpellAndNode(String spell, GroupTree.Tree node) {
        return groupTree.findGroupTreeNodeBySpellAndNode(spell, node);
    }

    // 在用户树中查找父节点下对应拼音的子节点
    public UserTree.Tree findUserNodeBySpellAndNode(String spell, UserTree.Tree node) {
        return userTree.findGroupTreeNodeBySpellAndNode(spell, node);
    }

    //根据先前token和当前token，在分组树当查找
    public List<GroupTree.Tree> findGroupNodeListBySpellAndNode(String spell, GroupTree.Tree node, boolean firstInput) {
        // A null node stands for the root only when firstInput is true; otherwise null is
        // returned. A spell containing a space is looked up directly as one node and returned as a
        // one-element list, or null if absent. A single syllable is first turned into a spelling
        // list by pinyinTree.findSpell, and that list is looked up under node.
        if (node == null && (!firstInput)) return null;

        //如果一上来就是拼音组合，直接处理变成单个字出来
        if (spell.split(" ").length >= 2) {
            GroupTree.Tree found = groupTree.findGroupTreeNodeBySpellAndNode(spell, node);
            if(found == null) return null;
            List<GroupTree.Tree> list = new ArrayList<>();
            list.add(found);
            return list;
        }
        List<String> splitSpell = pinyinTree.findSpell(spell);

        return groupTree.findGroupTreeNodeBySpellAndNode(splitSpell, node);
    }

    public List<UserTree.Tree> findUserNodeListBySpellAndNode(String spell, UserTree.Tree node, boolean firstInput) {
        // Applies the same rules as findGroupNodeListBySpellAndNode to the user tree, logging the
        // split, the spelling list and whether the result is null.
        if (node == null && (!firstInput)) return null;

        //如果一上来就是拼音组合，直接处理变成单个字出来
        Log.d("tracer", "findUserNodeListBySpellAndNode: 进来了");
        String[] spells = spell.split(" ");
        Log.d("tracer", "findUserNodeListBySpellAndNode: spell:"+Arrays.toString(spells));
        if (spells.length >= 2) {
            UserTree.Tree found = userTree.findGroupTreeNodeBySpellAndNode(spell, node);
            if(found == null) return null;
            List<UserTree.Tree> list = new ArrayList<>();
            list.add(found);
            return list;
        }
        List<String> splitSpell = pinyinTree.findSpell(spell);
        Log.d("tracer", "findUserNodeListBySpellAndNode: spellList:"+ Arrays.toString(splitSpell.toArray()));
        List<UserTree.Tree> treeList = userTree.findGroupTreeNodeBySpellAndNode(splitSpell, node);
        Log.d("tracer", "findUserNodeListBySpellAndNode: node==null?"+(treeList==null));
        return treeList;
    }


    // 切分拼音串，返回候选分词路径
    public List<String> splitSpell(String spell) {
        // Prints the elapsed milliseconds and the resulting paths to standard output.
        long startTime = System.currentTimeMillis();
        //将完整拼音进行切分
        List<String> splitCompleteSpell = splitByFWM(spell);
        System.out.println(System.currentTimeMillis() - startTime);
        System.out.println(splitCompleteSpell);
        return splitCompleteSpell;
    }


    //交错模糊音，判断前缀是否有效
    public String crossAmbiguity(String simplePrefixSpell, String completeNextSpell) {
        // Tests moving the first character of completeNextSpell onto simplePrefixSpell. When the
        // prefix is not a complete spelling, the moved prefix is returned if it and the remainder
        // are complete. When the prefix is complete, both original parts and both moved parts must
        // be complete; any other case gives null. Example with "p" and "qr": "pq" is returned if
        // "p" is incomplete while "pq" and "r" are complete. An empty completeNextSpell throws at
        // substring(1).
        String possibleCompleteSpell = completeNextSpell.substring(1);  //去掉第一个字符，剩余子串

        if (!pinyinTree.checkCompleteSpell(simplePrefixSpell)
                && pinyinTree.checkCompleteSpell(simplePrefixSpell + completeNextSpell.charAt(0))
                && pinyinTree.checkCompleteSpell(possibleCompleteSpell)) {

            return simplePrefixSpell + completeNextSpell.charAt(0);
        } else {
            return (pinyinTree.checkCompleteSpell(simplePrefixSpell) && pinyinTree.checkCompleteSpell(completeNextSpell))
                    && (pinyinTree.checkCompleteSpell(simplePrefixSpell + completeNextSpell.charAt(0))
                    && pinyinTree.checkCompleteSpell(possibleCompleteSpell)) ? simplePrefixSpell + completeNextSpell.charAt(0) : null;
        }
    }

    //连续合并模糊音
    //输入spell:是以字母为单位的未切分字符串
    public String combineAmbiguity(String spell) {
        // Builds the prefix one character at a time along the pinyin tree and returns null as soon
        // as a character has no node. At the first complete node before the last character, the
        // rest becomes the suffix, walked from the root. "prefix suffix" is returned when the
        // suffix ends on a complete node and the group tree accepts the pair. The inner loop
        // advances i to n, so only that first split is tried.
        char[] charArray = spell.toCharArray();
        int n = charArray.length;
        PinyinTree.SpellTree pNode = null;
        String prefix = "";
        for (int i = 0; i < n; i++) {
            prefix += charArray[i];

            pNode = pinyinTree.findSpellTreeNodeBySpellAndNode(charArray[i], pNode);
            if (pNode == null) return null;
            if (pNode.complete && i != n - 1) {

                String suffix = "";
                pNode = null;
                // 剩余字符全部作为后缀，之后不再继续外层循环
                for (i++; i < n; i++) {

                    suffix += charArray[i];
                    pNode = pinyinTree.findSpellTreeNodeBySpellAndNode(charArray[i], pNode);
                }

                if (pNode != null && pNode.complete && groupTree.checkCompleteSpellGroup(prefix, suffix))
                    return prefix + " " + suffix;
            }
        }

        return null;
    }

    //长距离模糊音
    private String combinationAmbiguity(String spell) {
        // Splits only at the first complete prefix, and returns null if that prefix is the whole
        // spell. Prefix and remainder are joined with an apostrophe. The joined form is returned
        // only if the remainder is a complete spelling and the group tree has a word list for it;
        // every other outcome is null. Example: with "ab" as the first complete prefix and "cd"
        // complete and listed, "abcd" gives "ab'cd".
        char[] charArray = spell.toCharArray();
        int n = charArray.length;
        PinyinTree.SpellTree pNode = null;
        String prefix = "";
        for (int i = 0; i < n; i++) {
            String current = prefix + charArray[i];

            pNode = pinyinTree.findSpellTreeNodeBySpellAndNode(charArray[i], pNode);
            if (pNode == null) return null;
            if (pNode.complete) {

                if (i == n - 1) return null;

                String prefixWithQuote = current + "'";
                String suffix = "";
                for (int j = i + 1; j < n; j++) {

                    suffix += charArray[j];
                }

                //验证下一个拼音是否在合法表内
                if (pinyinTree.checkCompleteSpell(suffix)) {
                    String groupSpell = prefixWithQuote + suffix;

                    //拼音组合查询
                    if (groupTree.getWordListByCompleteSpell(groupSpell) == null) return null;

                    return groupSpell;
                }

                return null;
            }

            prefix = current;
        }

        return null;
    }


    public CandidateRange findWordsBySpell(String spell) {
        return pinyinTree.getWordListBySpell(spell);
    }

    //按拼音把候选字加入用户词典
    public void updateWordsBySpell(List<WordEntity> wordListCand, String spell) {
        // Every spelling returned by findSpell updates the user dictionary with the same candidate
        // list.
        List<String> splitCompleteSpell = pinyinTree.findSpell(spell);
        for(String str : splitCompleteSpell){
            userTree.updateDictionary(wordListCand, str);
        }
    }

    public void updateWordsBySpell(List<WordEntity> wordListCand, UserTree.Tree node) {
        // A null node leaves the dictionary unchanged.
        if(node==null) return;
        userTree.updateDictionary(wordListCand, node);
    }

    // 解析tree的range范围，然后从汉字表里找对应的词汇汇到返回list合集里
    public List<WordEntity> findWordByRange(CandidateRange range, byte pinyinLen) {
        // A null range, or one whose end is 0, gives an empty list. Otherwise the indices run from
        // start to end inclusive, so start 5 and end 7 give three entries. The entries are the
        // objects stored in chineseList, so setting pinyinLen changes them for every holder, and a
        // later call with another length overwrites it.
        List<WordEntity> wordEntityList = new ArrayList<>();
        if (range == null || range.getEnd() == 0) return wordEntityList;

        for (int j = range.getStart(); j <= range.getEnd(); j++) {
            WordEntity word = chineseList.get(j);
            word.setPinyinLen(pinyinLen);
            wordEntityList.add(word);
        }
        return wordEntityList;
    }

    //根据位置，直接返回相应位置的word
    public WordEntity findWordEntityByPos(int position){
        return chineseList.get(position);
    }

    public boolean checkCompleteSpell(String spell){
        return pinyinTree.checkCompleteSpell(spell);
    }

    public void insertUserWord(String word, String pinyin, String spellWithTone){
        userTree.createSingleWordEntity(word, pinyin, spellWithTone);
    }

    public void getWordWithoutDouble(List<WordEntity> candidateList, UserTree.Tree proxyNode, byte pinyinLen) {
        // proxyNode must not be null, since its words field is read here.
        userTree.getWordWithoutDouble(candidateList, proxyNode.words, pinyinLen);
    }

    public WordEntity findBeyondInputRangeWord(UserTree.Tree proxyNode) {
        return userTree.findBeyondInputRangeWord(proxyNode);
    }

    class QueueWrapper {
        /**
         * syllable is the path so far with spaces between its syllables, nextPos is the index
         * where the next syllable starts, and weight counts the weight-1 edges used; both numbers
         * are stored as byte.
         */
        String syllable;
        byte nextPos;
        byte weight;

        public QueueWrapper(String syllable, int nextPos, int weight) {
            this.syllable = syllable;
            this.nextPos = (byte) nextPos;
            this.weight = (byte) weight;
        }
    }

    class LinkNode {
        String syllable;     // 存储轨迹
        int nextPos;        // 下一个拼音起始下标
        int segment;        // 路径权重

        public LinkNode(String syllable, int nextPos, int segment) {
            this.syllable = syllable;
            this.nextPos = nextPos;
            this.segment = segment;
        }
    }
}
