/*
 * Holds a binary tree of string values. customInsertNode descends from this node, taking the left
 * child when there is one and the right child otherwise, and hangs the two given subtrees under
 * the one leaf it reaches. customDFS lists each root-to-leaf path of values that is at least a
 * given length. Both walks use explicit stacks rather than recursion.
 */
package privovan.icboard.structure;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class CustomTree<T extends String> {
    private  CustomTree<T> lChild ; // 左子树
    private  CustomTree<T> rChild ; // 右子树
    private  T data;                       // 结点的值

    public CustomTree() {}
    public CustomTree(T data) {
        this.data = data;
    }

    public CustomTree<T> getlChild() {
        return lChild;
    }

    public CustomTree<T> getrChild() {
        return rChild;
    }

    public void setlChild(CustomTree<T> lChild) {
        this.lChild = lChild;
    }

    public void setrChild(CustomTree<T> rChild) {
        this.rChild = rChild;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /**
     * 插入结点
     * @param leftChild 左子树
     * @param rightChild 右子树
     */
    public void customInsertNode(CustomTree<T> leftChild,CustomTree<T> rightChild) {
        // The stack never holds more than one entry, because each non-leaf pushes exactly one
        // child. The root is flagged as a left side, so a childless root takes the subtrees
        // unchanged.
        Stack<CustomNode> stack = new Stack<>();                // 存放自定义的结点的栈
        stack.push(new CustomNode(this,true));

        while (!stack.isEmpty()) {
            CustomNode customNode = stack.pop();
            if (isLeaf(customNode.node)) {
                if (customNode.side) {      // 该结点是左边的
                    customNode.node.setlChild(leftChild);
                    customNode.node.setrChild(rightChild);
                    // Going back to the loop with an empty stack ends the method, so only this one
                    // leaf is extended.
                    continue;
                }
                // 右边的叶子结点：去掉子树值中与该结点首字符相同的字符
                if (leftChild != null) {
                    // Every occurrence of the leaf value's first character is removed: with leaf
                    // "ab", a child value "bac" becomes "bc". The leaf value must be non-empty and
                    // each given child value non-null.
                    leftChild.setData(
                            (T) leftChild.getData().replace("" + customNode.node.getData().charAt(0), ""));
                }
                if (rightChild != null) {
                    rightChild.setData(
                            (T) rightChild.getData().replace("" + customNode.node.getData().charAt(0), ""));
                }
                customNode.node.setlChild(leftChild);
                customNode.node.setrChild(rightChild);
            } else {
                // A non-leaf with no left child has a right one, so a null node is never pushed.
                if (customNode.node.getlChild() != null) {      // 先加入左子树
                    stack.push(new CustomNode
                            (customNode.node.getlChild(),true));
                } else {
                    stack.push(new CustomNode
                            (customNode.node.getrChild(),false));
                }
            }
        }
    }

    /**
     * 深度优先遍历树结构，得到一个存储每个字符组合的结果链表集合
     * @param length 组合的字符长度
     * @return 存有各种组合的链表集合
     */
    public List<List<T>> customDFS(int length) {
        Stack<CustomTree<T>> stack = new Stack<>();
        stack.push(this);
        // the depth of each node on the stack, so the path can be cut back to its parent
        Stack<Integer> depths = new Stack<>();
        depths.push(0);

        LinkedList<T> linkedList = new LinkedList<>();
        List<List<T>> result = new ArrayList<>();
        while (!stack.isEmpty()) {
            CustomTree<T> curNode = stack.pop();
            int depth = depths.pop();
            // Trimming to the popped node's depth drops the values of the branch just finished
            // before this node's value goes on the path.
            while (linkedList.size() > depth) {
                linkedList.removeLast();
            }
            linkedList.add(curNode.getData());

            if (isLeaf(curNode)) {
                // The path starts with the root's value. With length 2, a root "r" with left child
                // "a" and right child "b" gives [[r, b], [r, a]]. The right path comes first
                // because the right child was pushed last.
                if (linkedList.size() >= length) {
                    List<T> tempList = new ArrayList<>();
                    tempList.addAll(linkedList);
                    result.add(tempList);
                }
                // 跳到其他的分支
                linkedList.removeLast();
            }
            else {
                if (curNode.getlChild() != null) {
                    stack.push(curNode.getlChild());
                    depths.push(depth + 1);
                }

                if (curNode.getrChild() != null) {
                    stack.push(curNode.getrChild());
                    depths.push(depth + 1);
                }

            }

        }

        return result;
    }

    /**
     * 判断是否为叶子结点
     * @param node 结点
     * @return 没有左右子树时为 true
     */
    private boolean isLeaf(CustomTree<T> node) {
        return node.getlChild() == null && node.getrChild() == null;
    }


    static class CustomNode {
        CustomTree node;            // 节点
        boolean side;               // 标记左树还是右树(true,左树) false是右树

        public CustomNode (CustomTree node,boolean side) {
            this.node = node;
            this.side = side;
        }
    }

}
