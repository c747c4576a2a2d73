package experiment;

import experiment.entity.CandidateRange;
import experiment.utils.SeriableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 构造成词拼音树,成词集合
 */
public class GroupTree {
    /**
     * 单例模式
     */
    private static GroupTree groupTree;
    /**
     * 成词集合树,成词树
     */
    private Tree tree = new Tree();

    private GroupTree() {
        // The root holds no syllable and stays at depth 0.
        tree.pinyin = "~";
        tree.children = new TreeMap<>();
    }

    /**
     * Builds and loads the tree once; every later call returns the same instance.
     */
    public static synchronized GroupTree getInstance() {
        if (groupTree == null) {
            synchronized (GroupTree.class) {
                if (groupTree == null) {
                    groupTree = new GroupTree();
                    // initTree replaces the static instance with the deserialized one, so the
                    // object constructed just above is dropped. The method holds the class lock,
                    // so no caller sees that empty object.
                    groupTree.initTree();
                }
            }
        }
        return groupTree;
    }

    /**
     * 通过反序列化直接读入已存储的树结构
     */
    private void initTree() {
        // 读取缓存中的树
        unSerialGroupTree();
    }

    public void addTreeBranch(String combineSpell, CandidateRange range) {
        if (range == null) {
            return;
        }
        // Syllables are separated by apostrophes, e.g. "ni'hao" walks "ni" and then "hao".
        String[] spellArr = combineSpell.split("'");
        int len = spellArr.length;
        Tree pathTree = tree;
        Tree item = null;
        for (int i = 0; i < len; i++) {
            if (pathTree.children == null || (item = pathTree.children.get(spellArr[i])) == null) {
                // 不存在该字符
                if (pathTree.children == null) {
                    // A node created as a last syllable has null children, so a longer path
                    // through it creates the map here.
                    pathTree.children = new HashMap<>();
                }
                item = new Tree();
                item.pinyin = spellArr[i];
                item.depth = i + 1;
                // Only the node for the last syllable gets the range; inner nodes get an empty
                // child map instead.
                if (i == len - 1) {
                    // 最后一个位置,路径完整
                    item.range = range;
                } else {
                    item.children = new TreeMap<>();
                }
                pathTree.children.put(spellArr[i], item);
            } else {
                // 存在
                item.depth = i + 1;
                if (i == len - 1) {
                    // Adding an existing path again overwrites its range. Adding a prefix of a
                    // longer path gives the existing node a range while keeping its children.
                    item.range = range;
                }
            }
            pathTree = item;
        }
    }

    /**
     * 根据成词拼音,返回对应汉字集合
     *
     * @param completePinyin 完整成词拼音
     * @return
     */
    public CandidateRange getWordListByCompleteSpell(String completePinyin) {
        Tree node = tree;
        String[] pinyinArr = completePinyin.split("'");
        Tree child = null;
        for (String pinyin : pinyinArr) {
            child = node.children == null ? null : node.children.get(pinyin);
            if (child == null) {
                break;
            }
            node = child;
        }
        // A missing syllable anywhere, or one past a leaf, gives null. A path that ends on an inner
        // node gives that node's range, which is null.
        if (child == null) {
            return null;
        }
        return child.range;
    }

    /**
     * 完整成词路径
     *
     * @param pinyinArr 拼音数组, 已数组方式传递,连续传递多个时,需使用数组
     * @return true 该路径存在, 反之不存在
     */
    public boolean checkCompleteSpellGroup(String... pinyinArr) {
        Tree node = tree;
        Tree child = null;
        for (String pinyin : pinyinArr) {
            child = node.children == null ? null : node.children.get(pinyin);
            if (child == null) {
                break;
            }
            node = child;
        }
        if (child == null) {
            return false;
        }
        // 是否全部遍历
        return child.range != null;
    }

    /**
     * 根据某节点的照到指定成词拼音的树节点
     *
     * @param completeSpell 旧临时拼音序列(已按拼音规则校正)
     * @param node          根节点(包含该节点)
     * @return
     */
    public Tree findGroupTreeNodeBySpellAndNode(String completeSpell, Tree node) {
        // This overload splits on spaces, not on the apostrophes that addTreeBranch uses.
        String[] spellArr = completeSpell.split(" ");
        // 若无根节点,则默认从本树根节点开始
        Tree item = node != null ? node : tree;
        for (String spell : spellArr) {
            if (item.children == null || !item.children.containsKey(spell)) {
                return null;
            }
            item = item.children.get(spell);
        }
        // Returns the node reached, which may be an inner node without a range.
        return item;
    }

    /**
     * 根据某节点的照到指定成词拼音的树节点
     *
     * @param completeSpellList 旧临时拼音序列(已按拼音规则校正)
     * @param node              根节点(包含该节点)
     * @return
     */
    public List<Tree> findGroupTreeNodeBySpellAndNode(List<String> completeSpellList, Tree node) {
        // 若无根节点,则默认从本树根节点开始
        Tree item = node != null ? node : tree;
        List<Tree> rangeList = new ArrayList<>();
        // Each spell is looked up as a direct child of the same node, not as a path. Misses are
        // skipped, and an all-miss result is null rather than an empty list.
        for (String spell : completeSpellList) {
            if (item.children != null && item.children.containsKey(spell)) {
                rangeList.add(item.children.get(spell));
            }
        }
        return rangeList.size() == 0 ? null : rangeList;
    }

    /**
     * 反序列化成词树(反序列化返回的是Object,属于当前类)
     */
    private void unSerialGroupTree() {
        // The returned object becomes the singleton, replacing the instance whose class is passed
        // in.
        groupTree = (GroupTree) SeriableUtils.unserializeGroup("model/tree_group_emission.tar", groupTree.getClass());
    }

    /**
     * 树结构
     */
    public static class Tree {
        /**
         * 单个拼音
         */
        String pinyin;
        /**
         * 深度(第几级),根节点是第0级
         */
        int depth;
        /**
         * 子节点
         */
        Map<String, Tree> children;
        /**
         * 汉字集合
         */
        CandidateRange range;
    }
}
