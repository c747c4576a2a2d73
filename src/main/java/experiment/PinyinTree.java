/*
 * Character trie of pinyin spellings that checks spellings and maps them to a CandidateRange of
 * candidate words. getInstance builds the singleton once: it deserializes the stored trie, then
 * overwrites the root's i, u and v branches. Later lookups walk from the root one char at a time
 * through HashMap children. A complete node ends a full syllable and carries its own range;
 * getWordListBySpell and findSpell search below an incomplete node. Several lookups assume a legal
 * path, so callers check with getState or checkLegalSpell first.
 */
package experiment;

import experiment.entity.CandidateRange;
import experiment.utils.SeriableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Description : 拼音树 (树的定义)
 * 寻找合法拼音中最后的点为最后的集合
 */
public class PinyinTree {
    /**
     * 单例模式
     */
    private static PinyinTree pinyinTree;

    /**
     * 全局的拼音树,根节点字符为'~'
     */
    private SpellTree tree = new SpellTree();

    /**
     * 非法拼音
     */
    public static final int ILLEGAL = 1;
    /**
     * 合法,但未构成整词
     */
    public static final int LEGAL = 0;
    /**
     * 合法且构成整词
     */
    public static final int COMPLETE = 2;

    /**
     * Only this placeholder's class matters: unSerial passes it to the deserializer and makes the
     * result the singleton.
     */
    private PinyinTree() {
        tree.pinyin = '~';
        tree.children = new HashMap<>();
        tree.complete = SpellTree.NOTCOMPLETE;
    }

    public static synchronized PinyinTree getInstance() {
        if (pinyinTree == null) {
            synchronized (PinyinTree.class) {
                if (pinyinTree == null) {
                    pinyinTree = new PinyinTree();
                    pinyinTree.initTree();
                    // addIUV runs after initTree, so its branches go into the deserialized tree
                    // that is now the singleton. The method holds the class lock, so no caller
                    // sees the placeholder or the tree before addIUV.
                    pinyinTree.addIUV();
                }
            }
        }
        return pinyinTree;
    }

    /**
     * 为了后续查找较为便捷,添加特殊的分支
     */
    private void addIUV() {
        // put replaces whatever the stored trie had under i, u and v with childless, incomplete
        // nodes that have no range. As a result, getState("i") gives LEGAL while getState("ia")
        // gives ILLEGAL.
        SpellTree spellTree;
        spellTree = new SpellTree();
        spellTree.children = null;
        spellTree.complete = SpellTree.NOTCOMPLETE;
        spellTree.pinyin = 'i';
        tree.children.put('i', spellTree);
        spellTree = new SpellTree();
        spellTree.children = null;
        spellTree.complete = SpellTree.NOTCOMPLETE;
        spellTree.pinyin = 'u';
        tree.children.put('u', spellTree);
        spellTree = new SpellTree();
        spellTree.children = null;
        spellTree.complete = SpellTree.NOTCOMPLETE;
        spellTree.pinyin = 'v';
        tree.children.put('v', spellTree);
    }


    /**
     * 查表检查拼音语法合法性
     *
     * @param spell
     * @return 0:合法,但没有整词
     * 1:不合法
     * 2:完整成词
     */
    public int getState(String spell) {
        // Walks one char per level. A missing child anywhere gives ILLEGAL; otherwise the last
        // node's complete flag chooses between COMPLETE and LEGAL.
        char[] spellChars = spell.toCharArray();
        SpellTree node = tree;
        for (char spellChar : spellChars) {
            if (node.children == null || !node.children.containsKey(spellChar)) {
                // 不合法
                return ILLEGAL;
            }
            node = node.children.get(spellChar);
        }
        if (node.complete == SpellTree.COMPLETE) {
            return COMPLETE;
        }
        return LEGAL;
    }

    /**
     * 根据拼音路径返回该节点的候选词区间
     *
     * @param spell 拼音
     * @return
     */
    public CandidateRange findWordsBySpell(String spell) {
        // Does no checks, so spell must be a legal path: a missing character leaves node null and
        // the next step fails. An incomplete node yields its range field, which addSpellBranch
        // leaves null.
        char[] spellChars = spell.toCharArray();
        SpellTree node = tree;
        for (char spellChar : spellChars) {
            node = node.children.get(spellChar);
        }
        return node.range;
    }


    /**
     * 读取拼音树结构
     */
    private void initTree() {
        unSerial();
    }

    /**
     * 完整拼音路径
     *
     * @param path
     * @return
     */
    public boolean checkCompleteSpell(String path) {
        char[] pinyinChar = path.toCharArray();
        SpellTree node = tree;
        for (char pinyin : pinyinChar) {
            if (node.children == null || !node.children.containsKey(pinyin)) {
                return false;
            }
            node = node.children.get(pinyin);
        }
        // A legal prefix that is not a full syllable gives false, as does any missing character.
        return node.complete;
    }

    /**
     * 反序列化拼音树(反序列化返回的是Object,应属于当前类,用不了多态)
     */
    private void unSerial() {
        pinyinTree = (PinyinTree) SeriableUtils.unserializeGroup("model/tree_pinyin_emission.tar", pinyinTree.getClass());
    }

    /**
     * 查询该路径是否合法
     *
     * @param path
     * @return true:属于合法路径, false: 路径不合法
     */
    public boolean checkLegalSpell(String path) {
        char[] pinyinChar = path.toCharArray();
        SpellTree node = tree;
        for (char pinyin : pinyinChar) {
            if (node.children == null || !node.children.containsKey(pinyin)) {
                return false;
            }
            node = node.children.get(pinyin);
        }
        // Returns true when every char has a matching child, complete or not; an empty path is
        // true.
        return true;
    }

    /**
     * 寻找字符在最近一个节点的下一级节点等于指定字符的下一个节点
     *
     * @param currPinyin 当前拼音
     * @param parent     父节点
     * @return 字符在最近一个节点的下一级节点等于指定字符的下一个节点, 不存在返回null
     */
    public SpellTree findSpellTreeNodeBySpellAndNode(char currPinyin, SpellTree parent) {
        // 若传入父节点为空, 取全局树
        if (parent == null) {
            // A null parent starts at the root, so callers can feed one char at a time and pass
            // back the node returned for the previous char. A null result means the next char
            // leaves the trie.
            parent = tree;
        }
        if (parent.children != null && parent.children.containsKey(currPinyin)) {
            return parent.children.get(currPinyin);
        }
        return null;
    }


    /**
     * 根据拼音(可为整词或部分拼音),返回对应汉字集合词频权重区间
     *
     * @param spell 符合拼音字符串（可为整词或部分拼音）,合法性在录入时已校验
     * @return
     */
    public CandidateRange getWordListBySpell(String spell) {
        SpellTree node = tree;
        char[] pinyinArr = spell.toCharArray();
        int len = spell.length();
        // Has the same precondition as findWordsBySpell. A complete node returns only its own
        // range, even when longer syllables continue below it; an incomplete node returns the
        // merged range of the complete nodes beneath.
        for (int i = 0; i < len; i++) {
            node = node.children.get(pinyinArr[i]);
        }
        if (node.complete == SpellTree.COMPLETE) {
            return node.range;
        }
        return getRemainPinyinList(node);
    }

    /**
     * 根据拼音返回完整路径
     *
     * @param path
     * @return
     */
    public List<String> findSpell(String path) {
        SpellTree node = tree;
        char[] pinyinChar = path.toCharArray();
        int len = pinyinChar.length;
        // path must be non-empty and legal. This stack first holds just the prefix built so far.
        // In the search below it runs in step with trees, with one string pushed per node, so each
        // popped node meets its own spelling.
        Stack<String> stack = new Stack<>();
        for (int i = 0; i < len; i++) {
            if (stack.isEmpty()) {
                stack.push("" + pinyinChar[i]);
            } else {
                String popPinyin = stack.pop();
                stack.push(popPinyin + pinyinChar[i]);
            }
            node = node.children.get(pinyinChar[i]);
        }
        if (node.complete == true) {
            List<String> spells = new ArrayList<>();
            spells.add(stack.pop());
            return spells;
        } else {
            List<String> spells = new ArrayList<>();
            // 深度遍历子树
            Stack<SpellTree> trees = new Stack<>();
            trees.push(node);
            while (!trees.isEmpty()) {
                // 逐个出栈
                SpellTree item = trees.pop();
                String spell = stack.pop();
                // The search continues below complete nodes, so a syllable and its longer
                // continuations are all returned. Their order follows HashMap iteration and the
                // stack, not sorting.
                if (item.complete == true) {
                    spells.add(spell);
                }
                if (item.children == null) {
                    continue;
                }
                for (Map.Entry<Character, SpellTree> entry : item.children.entrySet()) {
                    trees.push(entry.getValue());
                    stack.push(spell + entry.getKey());
                }
            }
            return spells;
        }
    }


    /**
     * 返回未匹配的区间,尽量缩小取值范围以便于取值
     *
     * @param parentNode
     */
    private CandidateRange getRemainPinyinList(SpellTree parentNode) {
        // Depth-first search that stops at each complete node and widens the result to cover that
        // node's range. start only moves down and end only moves up from the seed of
        // ContantValues.vocSize and 0, and ranges of 0 to 0 are skipped. For example, complete
        // nodes with ranges 120–340 and 50–90 give 50–340; if none is found, the seed comes back
        // unchanged.
        Stack<SpellTree> stack = new Stack<>();
        CandidateRange candidateRange = new CandidateRange(ContantValues.vocSize, 0);
        stack.push(parentNode);
        while (!stack.isEmpty()) {
            SpellTree item = stack.pop();
            if (item.complete) {
                if (item.range.getStart() == 0 && item.range.getEnd() == 0) {
                    continue;
                }
                if (candidateRange.getStart() > item.range.getStart()) {
                    candidateRange.setStart(item.range.getStart());
                }
                if (candidateRange.getEnd() < item.range.getEnd()) {
                    candidateRange.setEnd(item.range.getEnd());
                }
                continue;
            }
            if (item.children == null) {
                continue;
            }
            for (char pinyin : item.children.keySet()) {
                stack.push(item.children.get(pinyin));
            }
        }
        return candidateRange;
    }

    /**
     * 拼音树的节点 (由字符按照拼音规则组成的多叉树)
     */
    public static class SpellTree {
        static final boolean COMPLETE = true;
        static final boolean NOTCOMPLETE = false;
        /**
         * 拼音树的节点
         */
        char pinyin;
        /**
         * Set only on the last node of a spelling added by addSpellBranch, and only such nodes get
         * a range.
         */
        boolean complete;
        /**
         * 候选词的权重区间
         */
        CandidateRange range;
        /**
         * 多叉树路由表,成树路径不连续,选用HashMap
         */
        Map<Character, SpellTree> children;
    }

    /**
     * 在拼音树上增加一个路径
     *
     * @param spell
     * @param range
     */
    private void addSpellBranch(String spell, CandidateRange range) {
        // Creates missing nodes along spell, giving new inner nodes an empty HashMap and a new
        // last node none. A longer spelling added later through that node gets its map from the
        // null-children branch. An existing last node is marked complete and its range overwritten
        // while its children stay, so adding zh after zhang makes both complete.
        char[] spellArr = spell.toCharArray();
        SpellTree pathTree = tree;
        SpellTree item = null;
        int len = spellArr.length;
        for (int i = 0; i < len; i++) {
            if (pathTree.children == null || (item = pathTree.children.get(spellArr[i])) == null) {
                // 不存在该字符
                if (pathTree.children == null) {
                    pathTree.children = new HashMap<>();
                }
                item = new SpellTree();
                item.pinyin = spellArr[i];
                if (i == len - 1) {
                    // 最后一个位置,路径完整
                    item.complete = SpellTree.COMPLETE;
                    item.range = range;
                } else {
                    item.complete = SpellTree.NOTCOMPLETE;
                    item.children = new HashMap<>();
                }
                pathTree.children.put(spellArr[i], item);
            } else if (i == len - 1) {
                // 若存在且是最后一个字符
                item.complete = SpellTree.COMPLETE;
                item.range = range;
            }
            pathTree = item;
        }
    }

}
