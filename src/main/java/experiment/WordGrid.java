/*
 * Builds and queries a lattice of pinyin syllables for sentence input. Each BackboneNode is
 * reached from startNode by a path of syllables and holds a linked list of CandidateNodes sorted
 * by descending score, each pointing back to the predecessor candidate it was scored against.
 * createWordGrid is called once per syllable level with all earlier syllables. It extends every
 * available node registered for an IC level in icNodeMap and scores the new words with unigram,
 * bigram or sentence-start values from the model and ModelData. getMaxProSentence and
 * findAllCandidate walk the whole lattice, take the best candidate on end nodes (those whose child
 * map is null) and rebuild the sentence along the back pointers. openICLabel must run before
 * updateIC for the same level, which keeps only candidates whose English starts with the typed
 * label.
 */
package experiment;

import experiment.entity.WordEntity;
import experiment.model.CombineModelBasedModifiedKN;
import experiment.model.Model;
import experiment.model.ModelData;

import privovan.icboard.entity.Word;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * One instance holds the lattice across successive calls for one input; clear empties the start
 * node's children and resets the IC node map.
 */
public class WordGrid {
	/**
	 * 前一词需要比较的最大前一词数目
	 */
	private final int maxCompareNum = 5;	

	/**
	 * 每个词展开的单个字后的词数目
	 */
	private final int nextMaxSingleCompareNum = 30;
	
	/**
	 * 每个词展开的多个字后的词数目
	 */
	private final int nextMaxMoreCompareNum = 20;
	/**
	 * 句子最大长度
	 */
	private final int maxSentenceLength = 18;	

	/**
	 * Bi-gram概率
	 */
	private double biPro;	
	
	/**
	 * 概率模型
	 */
	private Model model;
			
	/**
	 * 起始节点数据
	 */
	private BackboneNode startNode;
	/**
	 * 包含IC信息的前部节点列表.
	 * 添加IC信息后,因为不知道下次会输入什么,所以需要记录用于IC选中的节点信息.
	 */
	private Map<Integer, List<BackboneNode>> icNodeMap;
	/**
	 * 每个IC级别要筛选候选的节点: 上一级IC节点之后建出的所有节点, 不只末端节点.
	 */
	private Map<Integer, List<BackboneNode>> icLabelNodeMap;

	/**
	 * 模型数据，包含词、标签，两两计数等数据.
	 */
	private ModelData modelData;
	
	/**
	 * The start node gets an empty, non-null child map, so the lattice walks never treat it as an
	 * end node; it has no candidate list.
	 */
	public WordGrid() {
		model = new CombineModelBasedModifiedKN();
		startNode = new BackboneNode();
		startNode.level = -1;
		startNode.nextGridNode = new HashMap<String, WordGrid.BackboneNode>();
		icNodeMap = new HashMap<Integer, List<BackboneNode>>();
		icLabelNodeMap = new HashMap<Integer, List<BackboneNode>>();
		icNodeMap.put(-1, Arrays.asList(startNode));
		modelData = ModelData.GetInstance();
	}

	
	/**
	 * 更新网格. 
	 * 加入icLabel参数,使用同一套接口.其中icLevel没有对应节点时,就直接返回.
	 * @param wordLevel 对象当前层数
	 * @param curWords 对应的当前词集合
	 * @param needEnd 是否需要和full stop ',' 连接，需要的话就不能加入空的节点，只能给nextNode为空
	 * @param pinyins 由第一个输入的词到当前输入串的各级拼音
	 * @param icLevel 启用IC的节点
	 */
	public void createWordGrid(
			final int wordLevel,
			List<WordEntity> curWords,
			boolean needEnd,
			String[] pinyins,
			int icLevel) {
		// An IC level with no entry (never opened, or removed by clearICNodeMap) leaves the
		// lattice unchanged.
		List<BackboneNode> icNodes = icNodeMap.get(icLevel);
		if (icNodes == null) {
			return;
		}
		for (BackboneNode icNode : icNodes) {
			// Nodes whose candidates were all removed by updateIC are not extended.
			if (!icNode.available) {
				continue;
			}
			List<BackboneNode> nodeList = new ArrayList<WordGrid.BackboneNode>();
			int longNum = 0, shortNum = 0;
			BackboneNode tmpNode = icNode;
			// Follows the earlier syllables pinyins[0..wordLevel-1] from the IC node, so
			// nodeList[i] is the node reached after i+1 syllables. Every step must already exist,
			// so levels have to be built in order 0, 1, 2 and so on.
			for (int i = 0; i < wordLevel; i++) {
				tmpNode = tmpNode.nextGridNode.get(pinyins[i]);
				nodeList.add(tmpNode);
			}
			if (tmpNode.nextGridNode != null) {
				//已经存在了,就不该再算了
				if (tmpNode.nextGridNode.containsKey(pinyins[wordLevel])) {
					return;
				}
			}
			BackboneNode curNode = new BackboneNode();
			curNode.level = tmpNode.level+1;
			// Sentinel head: real candidates hang from its nextNode in descending score order.
			curNode.candidateNode = new CandidateNode();
			if (tmpNode.nextGridNode == null) {
				tmpNode.nextGridNode = new HashMap<String, WordGrid.BackboneNode>();
			}
			tmpNode.nextGridNode.put(pinyins[wordLevel], curNode);
			// Without needEnd the node gets an empty map and stays open. With needEnd its map
			// stays null, which marks an end node for getMaxProSentence, findAllCandidate and
			// openICLabel.
			if (!needEnd) {
				curNode.nextGridNode = new HashMap<String, WordGrid.BackboneNode>();
			}
			//排序后先计算有word id的词, word id为-1的词放到最后计算
			TreeSet<WordEntity> sortedWords = new TreeSet<WordEntity>();
			sortedWords.addAll(curWords);
			List<WordEntity> wordIdNullWords=new ArrayList<WordEntity>();
			for (WordEntity curWord : sortedWords) {
				if (curWord.getWordId() == -1) {
					wordIdNullWords.add(curWord);
					continue;
				}
				if (wordLevel > 0) {
					int length = curWord.getWord().length();
					if (length < 2) {
						if (shortNum++ > nextMaxSingleCompareNum) {
							continue;
						}
					}
					if (length >= 2) {
						if (longNum++ > nextMaxMoreCompareNum) {
							continue;
						}
					}
				}
				//小于零表示出现了省略词，只能计算省略后第一个词进行比较了
				if ((wordLevel-curWord.getPinyinLen())<0) {
					//表明是第一个词需要特殊处理,不依赖前部的 
					if (icLevel==-1) {
						calculateWithoutPreNode(curWord, curNode);
					} else {
						calculateWithPreNode(curWord, icNode, curNode, needEnd);
					}
				} else {
					BackboneNode preNode = nodeList.get(wordLevel-curWord.getPinyinLen());
					calculateWithPreNode(curWord, preNode, curNode, needEnd);
				}
			}
			// Same caps and predecessor choice as the first pass, but scored without a bigram.
			for (WordEntity curWord : wordIdNullWords) {
				if (wordLevel > 0) {
					int length = curWord.getWord().length();
					if (length < 2) {
						if (shortNum++ > nextMaxSingleCompareNum) {
							continue;
						}
					}
					if (length >= 2) {
						if (longNum++ > nextMaxMoreCompareNum) {
							continue;
						}
					}
				}
				if ((wordLevel-curWord.getPinyinLen())<0) {
					//表明是第一个词需要特殊处理,不依赖前部的 
					if (icLevel==-1) {
						calculateWithoutPreNodeWithoutPro(curWord, curNode);
					} else {
						calculateWithPreNodeWithoutPro(curWord, icNode, curNode, needEnd);
					}
				} else {
					BackboneNode preNode = nodeList.get(wordLevel-curWord.getPinyinLen());
					calculateWithPreNodeWithoutPro(curWord, preNode, curNode, needEnd);
				}
			}
		}
	}

	/**
	 * 对于没有词ID的词, 以前部节点的第一个候选加上unigram计算概率
	 * @param curWord
	 * @param preNode
	 * @param curNode
	 */
	private void calculateWithPreNodeWithoutPro(WordEntity curWord,
			BackboneNode preNode, BackboneNode curNode, boolean needEnd) {
		CandidateNode firstPreNode = preNode.candidateNode.nextNode;
		Double uniPro = model.getUniPro(curWord.getFrequency(), curWord.getEmission());
		if (firstPreNode==null) {
			// A predecessor with no candidate left (e.g. all removed by the IC label) has nothing
			// to follow, so the word is not added.
			return;
		}
		// Only the predecessor's top candidate is used; for example, a pro of -12.0 plus a unigram
		// of -8.5 gives -20.5.
		double pro = firstPreNode.pro+uniPro;
		CandidateNode preCandidateNode = curNode.candidateNode;
		// Walks past candidates with a strictly higher score, keeping the list descending; a new
		// word with an equal score lands ahead of the existing ones.
		while (preCandidateNode.nextNode!=null) {
			if (preCandidateNode.nextNode.pro>pro) {
				preCandidateNode = preCandidateNode.nextNode;
			} else {
				break;
			}
		}
		CandidateNode tmpCandidateNode = new CandidateNode();
		tmpCandidateNode.nextNode = preCandidateNode.nextNode;
		preCandidateNode.nextNode = tmpCandidateNode;
		tmpCandidateNode.curWord = curWord;
		tmpCandidateNode.preNode = firstPreNode;
		tmpCandidateNode.pro = pro;
		String[] trans = null;
		// Translations are "spell:english" strings; only the first is used here, and its spell
		// part replaces the word's own toned spelling.
		if (curWord.getTrans()!=null &&curWord.getTrans().size()>0) {
			trans = curWord.getTrans().get(0).split(":");
		}
		tmpCandidateNode.english = trans==null?null:trans[1];
		tmpCandidateNode.spellWithTone = 
				trans==null?curWord.getSpellWithTone():trans[0];
	}
	
	/**
	 * 对于无前部节点的词只用unigram计算概率
	 * @param curWord
	 * @param curNode
	 */
	private void calculateWithoutPreNodeWithoutPro(WordEntity curWord,
			BackboneNode curNode) {
		Double uniPro = model.getUniPro(curWord.getFrequency(), curWord.getEmission());
		Double user_uniPro = model.getUniPro(curWord.getUser_frequency(), curWord.getEmission());
		CandidateNode preCandidateNode = curNode.candidateNode;
		// pro keeps the plain unigram, while ordering uses userPro, a blend weighted 0.18 on the
		// general unigram and 0.82 on the user unigram; for example, -10 and -20 give -1.8 - 16.4
		// = -18.2.
		double uniProSum = 0.18 * uniPro+0.82* user_uniPro;
		while (preCandidateNode.nextNode!=null) {
			double eachUserPro = preCandidateNode.nextNode.pro+user_uniPro;
			// Existing candidates are compared by their userPro when it is set; those without one
			// are compared by their pro plus the new word's user unigram.
			if (preCandidateNode.nextNode.userPro!=null) {
				eachUserPro = preCandidateNode.nextNode.userPro;
			}
			if (eachUserPro>uniProSum) {
				preCandidateNode = preCandidateNode.nextNode;
			} else {
				break;
			}
		}
		CandidateNode tmpCandidateNode = new CandidateNode();
		tmpCandidateNode.nextNode = preCandidateNode.nextNode;
		preCandidateNode.nextNode = tmpCandidateNode;
		tmpCandidateNode.curWord = curWord;
		// A null preNode marks a first-level word, which findAllCandidate lists as a separate word
		// entry.
		tmpCandidateNode.preNode = null;
		tmpCandidateNode.pro = uniPro;
		tmpCandidateNode.userPro = uniProSum;
		String[] trans = null;
		if (curWord.getTrans()!=null &&curWord.getTrans().size()>0) {
			trans = curWord.getTrans().get(0).split(":");
		}
		tmpCandidateNode.english = trans==null?null:trans[1];
		tmpCandidateNode.spellWithTone = 
				trans==null?curWord.getSpellWithTone():trans[0];
	}

	/**
	 * 建立下一个级别的网格节点. <br>
	 * 1.查找出所有上一级别的节点 <br>
	 * 2.比较得到需替换的词或者需要新增的词
	 * 3.确定之后存储该节点备用
	 * 4.下一级别在还继续调用该函数，更新网格
	 * @param curWord 对应的候选词
	 * @param preNode 对应的上一级网格词
	 * @param needEnd 是否需要句子结尾的',',需要的话上一级请把没有next节点的前部节点都加入界面列表.
	 * @param curNode 当前网格级别
	 */
	private void calculateWithPreNode(WordEntity curWord,
			BackboneNode preNode,
			BackboneNode curNode,
			boolean needEnd) {
		// Scores each predecessor candidate as its pro plus the bigram to curWord, adding the
		// end-symbol bigram when needEnd is set, and keeps the highest as the back pointer.
		CandidateNode firstPreNode = preNode.candidateNode;
		double preMaxPro = Integer.MIN_VALUE;
		CandidateNode maxCandidateNode = null;
		int compareNum = 0;
		while (firstPreNode.nextNode!=null) {
			firstPreNode = firstPreNode.nextNode;
			WordEntity preWord = firstPreNode.curWord;
			//去除起始符号
			if (preWord.getWordId()==-1) {
				continue;
			}
			if (compareNum++>=maxCompareNum) {
				break;
			}
			Double prePro = getBiPro(preWord.getWordId(), 
					curWord.getWordId(), curWord.getLabelId(), 
					curWord.getFrequency(), preWord.getFrequency(), 
					curWord.getCombineNum(), preWord.getA(), curWord.getEmission());
			prePro+=firstPreNode.pro;
			// With needEnd the word must also close the sentence, so the transition to the end
			// symbol is added to every predecessor's score.
			if (needEnd) {
				//如果要加','比较
				Double endPro = getBiPro(preWord.getWordId(), ContantValues.endId, ContantValues.endId, 1405378, preWord.getFrequency(), ContantValues.endCombineNumber, preWord.getA(), 1f);
				prePro+=endPro;
			}
			if (prePro>preMaxPro) {
				preMaxPro = prePro;
				maxCandidateNode = firstPreNode;
			}
		}
		/**
		 * 当上面选出的前部节点都不能连上该后部节点，由于需要输出，强制加上给最大的unigram
		 */
		if (preMaxPro==Integer.MIN_VALUE) {
			// The Integer.MIN_VALUE sentinel survives when preNode has no candidates or only ones
			// with word id -1. The fallback then uses the top candidate plus the log of the word's
			// relative frequency; a frequency of 0 gives negative infinity, which sorts the word
			// last.
			maxCandidateNode = preNode.candidateNode.nextNode;
			if (maxCandidateNode==null) {
				// No candidate on the predecessor either: nothing to follow.
				return;
			}
			preMaxPro = preNode.candidateNode.nextNode.pro+Math.log(curWord.getFrequency()*1.0/ContantValues.totalUniNum);
		}
		CandidateNode preCandidateNode = curNode.candidateNode;
		while (preCandidateNode.nextNode!=null) {
			if (preCandidateNode.nextNode.pro>preMaxPro) {
				preCandidateNode = preCandidateNode.nextNode;
			} else {
				break;
			}
		}
		CandidateNode tmpCandidateNode = new CandidateNode();
		tmpCandidateNode.nextNode = preCandidateNode.nextNode;
		preCandidateNode.nextNode = tmpCandidateNode;
		tmpCandidateNode.curWord = curWord;
		// The back pointer lets the sentence walks rebuild the path from this candidate to the
		// first word.
		tmpCandidateNode.preNode = maxCandidateNode;
		tmpCandidateNode.pro = preMaxPro;
		String[] trans = null;
		if (curWord.getTrans()!=null &&curWord.getTrans().size()>0) {
			trans = curWord.getTrans().get(0).split(":");
		}
		tmpCandidateNode.english = trans==null?null:trans[1];
		tmpCandidateNode.spellWithTone = 
				trans==null?curWord.getSpellWithTone():trans[0];
	}

	/**
	 * 建立第一级别的网格节点, 以句子起始符作为前部词计算概率
	 */
	private void calculateWithoutPreNode(WordEntity curWord, BackboneNode curNode) {
		// Scored as the bigram from the sentence-start symbol, using the start symbol's constants
		// as predecessor frequency and a value; ordering again uses the 0.18/0.82 blend with the
		// user unigram.
		double biPro = getBiPro(ContantValues.startId, curWord.getWordId(), curWord.getLabelId(), 
				curWord.getFrequency(), ContantValues.startUniNum, curWord.getCombineNum(), ContantValues.startA, curWord.getEmission());
		Double user_biPro = model.getUniPro(curWord.getUser_frequency(), curWord.getEmission());
		CandidateNode preCandidateNode = curNode.candidateNode;
		double uniProSum = 0.18 * biPro+0.82* user_biPro;
		while (preCandidateNode.nextNode!=null) {
			double eachUserPro = preCandidateNode.nextNode.pro+user_biPro;
			if (preCandidateNode.nextNode.userPro!=null) {
				eachUserPro = preCandidateNode.nextNode.userPro;
			}
			if (eachUserPro>uniProSum) {
				preCandidateNode = preCandidateNode.nextNode;
			} else {
				break;
			}
		}
		CandidateNode tmpCandidateNode = new CandidateNode();
		tmpCandidateNode.nextNode = preCandidateNode.nextNode;
		preCandidateNode.nextNode = tmpCandidateNode;
		tmpCandidateNode.curWord = curWord;
		tmpCandidateNode.preNode = null;
		tmpCandidateNode.pro = biPro;
		tmpCandidateNode.userPro = uniProSum;
		String[] trans = null;
		if (curWord.getTrans()!=null && curWord.getTrans().size()>0) {
			trans = curWord.getTrans().get(0).split(":");
		}
		tmpCandidateNode.english = trans==null?null:trans[1];
		tmpCandidateNode.spellWithTone = 
				trans==null?curWord.getSpellWithTone():trans[0];
	}
	
	/**
	 * 清除之前的词网格数据
	 */
	public void clear() {
		// Dropping the start node's children discards the whole lattice; the level -1 entry is
		// restored so the next build starts from startNode again.
		startNode.nextGridNode.clear();
		icNodeMap.clear();
		icNodeMap.put(-1, Arrays.asList(startNode));
	}

	/**
	 * 依据目前已计算的网格结果, 取得当前最大概率的句子
	 */
	@SuppressWarnings("unchecked")
	public String getMaxProSentence() {
		// Depth-first walk over every backbone node. Only nodes with a null child map count as
		// ends, and the best of their top candidates wins, with ties going to the first one seen.
		Stack<BackboneNode> allEndNodes = new Stack<BackboneNode>();
		allEndNodes.push(startNode);
		double maxPro = Integer.MIN_VALUE;
		CandidateNode maxPreNode = null;
				//找出所有最后一个节点，选出概率最大的候选
				while (!allEndNodes.isEmpty()) {
					BackboneNode endNode = allEndNodes.pop();
					if (endNode.nextGridNode==null) {
						CandidateNode preNode = endNode.candidateNode.nextNode;
						//如果是最后一个节点
						if (preNode!=null && preNode.pro>maxPro) {
							//通过判断概率值选择是哪个节点开始连上句子结束符
							maxPro = preNode.pro;
							maxPreNode = preNode;
						}
						continue;
					}
					Iterator<Map.Entry<String, BackboneNode>> iter = endNode.nextGridNode.entrySet().iterator();
					while (iter.hasNext()) {
						allEndNodes.push(iter.next().getValue());
					}
				}
				Stack<String> sentenceWordStack = new Stack<String>();
				// Back pointers run from the last word to the first, so the stack reverses them
				// into reading order; if no end node has a candidate, the result is empty.
				while (maxPreNode!=null) {
						sentenceWordStack.push(maxPreNode.curWord.getWord());
					maxPreNode = maxPreNode.preNode;
				}
				StringBuilder sentence = new StringBuilder();
				while (!sentenceWordStack.isEmpty()) {
					sentence.append(sentenceWordStack.pop());
				}
				return sentence.toString();
	}

	/**
	 * 开启IC: IC字符筛选上一级IC节点之后建出的所有节点的候选, 之后的拼音从其中的末端节点接着建网格
	 * @param icLevel 启用IC的节点级别
	 */
	public void openICLabel(int icLevel) {
		List<BackboneNode> endNodes = new ArrayList<BackboneNode>();
		List<BackboneNode> labelNodes = new ArrayList<BackboneNode>();
		Stack<BackboneNode> nodes = new Stack<BackboneNode>();
		// Needs an entry for icLevel - 1 (level 0 reads the startNode entry). Every node below
		// those bases is collected, even nodes several levels down.
		for (BackboneNode preNode : icNodeMap.get(icLevel - 1)) {
			if (preNode.nextGridNode != null) {
				nodes.addAll(preNode.nextGridNode.values());
			}
		}
		while (!nodes.isEmpty()) {
			BackboneNode node = nodes.pop();
			labelNodes.add(node);
			if (node.nextGridNode == null) {
				endNodes.add(node);
			} else {
				nodes.addAll(node.nextGridNode.values());
			}
		}
		// The end nodes become the bases that later createWordGrid calls extend at this level,
		// while all collected nodes are the ones updateIC filters.
		icNodeMap.put(icLevel, endNodes);
		icLabelNodeMap.put(icLevel, labelNodes);
	}

	/**
	 * 更新有IC选择结果时的网格
	 * @param c IC选择的词字符
	 * @param icLevel 启用IC的节点级别
	 */
	public void updateIC(char c, int icLevel) {
		List<BackboneNode> nodes = icLabelNodeMap.get(icLevel);
		if (nodes==null) {
			return;
		}
		// Each call appends one character, so the label grows with successive IC input; for
		// example, 'h' then 'e' gives "he".
		for (BackboneNode node : nodes) {
			if (node.label==null) {
				node.label = c+"";
			} else {
				node.label = node.label+c;
			}
			CandidateNode candidateNode = node.candidateNode;
			boolean available = false;
			// candidateNode is the node before the one tested, so a removal only relinks past it
			// and the sentinel head is never removed.
			while(candidateNode!=null && candidateNode.nextNode!=null) {
				if (!checkCandidateAvailable(candidateNode.nextNode, node.label)) {
					//删除候选节点,头不动,把下一个补上来
					candidateNode.nextNode = candidateNode.nextNode.nextNode;
				} else { 
					available = true;
					candidateNode = candidateNode.nextNode;
				}
			}
			// A node left with no candidates is marked unavailable, and createWordGrid skips it.
			node.available = available;
		}
	}
	

	
	/**
	 * A candidate is kept if any translation's English part, lowercased, starts with the label.
	 * The first match also becomes its displayed spell and English, and a word without
	 * translations is removed.
	 */
	private boolean checkCandidateAvailable(CandidateNode candidateNode, String label) {
		List<String> trans = candidateNode.curWord.getTrans();
		if (trans==null) {
			return false;
		}
		for (String tran : trans) {
			String[] split = tran.split(":");
			if (split[1].toLowerCase().startsWith(label)) {
				candidateNode.spellWithTone=split[0];
				candidateNode.english=split[1];
				return true;
			}
		}
		return false;
	}

	/**
	 * 清理之后的节点关联<br>
	 * TODO 目前只能做减法,没有加法.要做加法需要将原来的级别保存起来,
	 * 		加法的话代价需要查询所有之前的词,之后是否有相同的存在,消耗很大,
	 * 		记录详尽的路线的方法也不能说很好. 
	 */
	public void clearBackBone(int level, boolean wholeBood) {
		// Acts on the nodes registered for the IC level. wholeBood nulls their child maps, turning
		// them back into end nodes; otherwise the maps are emptied, leaving the nodes open but
		// childless, so no walk counts them as ends.
		List<BackboneNode> backboneList = icNodeMap.get(level);
		if (backboneList==null) {
			return;
		}
		for (BackboneNode backbone : backboneList) {
			if (wholeBood) {
				backbone.nextGridNode = null;
			} else {
				if (backbone.nextGridNode!=null) {
					backbone.nextGridNode.clear();
				}
			}
		}
	}

	/**
	 * 清理IC的backbone节点缓存,用于无IC选择的情况.不用在上一个节点收集.
	 * @param level IC节点级别
	 */
	public void clearICNodeMap(int level) {
		// Once the entry is removed, createWordGrid at this level returns without change, and
		// openICLabel for the next level has no base list to read.
		icNodeMap.remove(level);
	}

	/**
	 * 取得所有可能的句子,就文字而论的话其实最后就算没有拼音,但是每一个词都有拼音,
	 * 所以只要一直深度遍历下去就行了
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Word> findAllCandidate() {
		Stack<BackboneNode> allEndNodes = new Stack<BackboneNode>();
		allEndNodes.push(startNode);
		// Orders levels highest first, so words from nodes deeper in the lattice come first in the
		// result.
		Map<Integer, TreeSet<BackboneNode>> levelBackboneMap = new TreeMap<Integer, TreeSet<BackboneNode>>(new Comparator<Integer>() {
					@Override
					public int compare(Integer o1, Integer o2) {
						if(o2 > o1){
							return 1;
						}else if(o2 < o1){
							return -1;
						}else{
							return 0;
						}
					}
		});
			//找出所有最后一个节点，选出概率最大的候选
			double maxPro = Integer.MIN_VALUE;
			CandidateNode maxPreNode = null;
			while (!allEndNodes.isEmpty()) {
				BackboneNode endNode = allEndNodes.pop();
				if (endNode.nextGridNode==null) {
					//最后一个节点
					CandidateNode preNode = endNode.candidateNode.nextNode;
					if (preNode!=null && preNode.pro>maxPro) {
						//通过判断概率值选择是哪个节点开始连上句子结束符
						maxPro = preNode.pro;
						maxPreNode = preNode;
					}
					continue;
				}
				for (Map.Entry<String, BackboneNode> backboneEntry : endNode.nextGridNode.entrySet()) {
					BackboneNode child = backboneEntry.getValue();
					allEndNodes.push(child);
					TreeSet<BackboneNode> levelBackbones = levelBackboneMap.get(child.level);
					if (levelBackbones==null) {
						// Within a level, nodes are ordered by the pinyin length of their top
						// candidate, longest first, and a node with no candidate counts as length
						// 0. The comparator returns 0 for equal lengths, so the set keeps only the
						// first node of each length.
						TreeSet<BackboneNode> treeSet = new TreeSet<WordGrid.BackboneNode>(new Comparator<BackboneNode>() {

							public int compare(BackboneNode o1,
									BackboneNode o2) {
								String spell1 = o1.candidateNode.nextNode==null || o1.candidateNode.nextNode.curWord==null?"":o1.candidateNode.nextNode.curWord.getPinyin();
								int length1 = spell1==null?0:spell1.length();
								String spell2 = o2.candidateNode.nextNode==null || o2.candidateNode.nextNode.curWord==null?"":o2.candidateNode.nextNode.curWord.getPinyin();
								int length2 = spell2==null?0:spell2.length();
								if(length2 > length1){
									return 1;
								}else if(length2 < length1){
									return -1;
								}else{
									return 0;
								}
							}
						});
						treeSet.add(child);
						levelBackboneMap.put(child.level, treeSet);
					} else {
						levelBackbones.add(child);
					}
				}
			}
			//沿前部节点回溯出最优句子
			Stack<CandidateNode> candidates = new Stack<WordGrid.CandidateNode>();
			// Collects the best sentence's candidates from the last word back to the first;
			// popping them restores reading order.
			while (maxPreNode!=null) {
				candidates.push(maxPreNode);
				maxPreNode = maxPreNode.preNode;
			}
			List<Word> list = new ArrayList<Word>();
			StringBuilder pinyin = new StringBuilder();
			StringBuilder chinese = new StringBuilder();
			//放句子
			while (!candidates.isEmpty()) {
				CandidateNode node = candidates.pop();
				chinese.append(node.curWord.getWord());
				pinyin.append(node.spellWithTone+" ");
			}
			// Entry 0 is the best sentence, when the label left one. All later entries are
			// candidates without a predecessor, which only first-level scoring creates.
			if (chinese.length() > 0) {
				list.add(new Word(chinese.toString(),pinyin.toString().trim()));
			}
			String bestWord = chinese.toString();
			boolean added = false;
			//放词
			for (Map.Entry<Integer, TreeSet<BackboneNode>> entry : levelBackboneMap.entrySet()) {
				TreeSet<BackboneNode> value = entry.getValue();
				for (BackboneNode backboneNode : value) {
					CandidateNode candidateNode = backboneNode.candidateNode;
					while (candidateNode.nextNode!=null) {
						candidateNode = candidateNode.nextNode;
						if (candidateNode.preNode==null) {
							//表明这个是单个词,需要显示给用户
							Word word = new Word(
									candidateNode.curWord.getWord(),
									candidateNode.spellWithTone,
									candidateNode.english
									);
							word.setFromNode(backboneNode);
							// The first single word equal to the whole best sentence replaces
							// entry 0, so the sentence carries that word's English and source node
							// instead of being listed twice.
							if (!added && word.getChinese().equals(bestWord)) {
								added = true;
								list.remove(0);
								list.add(0, word);
							} else {
								list.add(word);
							}
						}
					}
				}
			}
			return list;
	}

	/**
	 * 从网格中取得剩余所有的拼音
	 * @param backbone
	 * @return
	 */
	public String getRemainSpellFromBackbone(BackboneNode backbone) {
		// At each step follows the first child the map's iterator yields, appending its syllable
		// key with no separator, until a node with a null or empty child map. With several
		// children the path follows HashMap iteration order.
		StringBuilder spell = new StringBuilder();
		while (backbone!=null && backbone.nextGridNode!=null) {
			Iterator<Map.Entry<String, BackboneNode>> iterator = backbone.nextGridNode.entrySet().iterator();
			//只有一个,不需要while
			if (iterator.hasNext()) {
				Map.Entry<String, BackboneNode> nextEntry = iterator.next();
				String pinyin = nextEntry.getKey();
				BackboneNode next = nextEntry.getValue();
				spell.append(pinyin+"");
				backbone = next;
			} else {
				break;
			}
		}
		return spell.toString().trim();
	}
	
	/**
	 * nextGridNode is keyed by pinyin syllable: null marks an end node, and an empty map means the
	 * node is open with no children yet. candidateNode is the sentinel head of the candidate list
	 * and is null only on startNode. label holds the accumulated IC characters, and available is
	 * cleared when filtering leaves no candidate.
	 */
	public class BackboneNode {
		Map<String, BackboneNode> nextGridNode;
		CandidateNode candidateNode;
		int level;
		boolean available = true;
		String label;
	}
	
	/**
	 * pro is the score added along the path; userPro is set only by the two scorers without a
	 * predecessor, where it drives ordering. preNode points to the chosen candidate on the
	 * predecessor node and is null for first-level words. nextNode links the descending list.
	 */
	private class CandidateNode{
		WordEntity curWord;
		Double userPro;
		String english;
		String spellWithTone;
		double pro;
		CandidateNode nextNode;
		CandidateNode preNode;
	
	}

	
	/**
	 * 取得当前词的二元语法概率
	 * @param preWordId 前部词ID
	 * @param wordId 当前词ID
	 * @return
	 */
	public double getBiPro(int preWordId, int wordId, int labelId, 
			int wordFreq, int preFreq, int combineNum, float a, 
			float emission) {
		// Builds keys for the (previous word, word) pair and the (previous word, label) pair with
		// model.combineKey, then looks up their counts and the label's own count. The boxed counts
		// are passed to model.getPro as returned.
		int bigram = model.combineKey(preWordId, wordId);
		int fakeGram = model.combineKey(preWordId, labelId);
		Integer biNum = modelData.getBiWordNum(bigram);
		Integer curFakeNum = modelData.getBiWordNum(fakeGram);
		Integer labelNum = modelData.getLabelNum(labelId);
		
		return model.getPro(biNum, curFakeNum, wordFreq, labelNum, 
									preFreq, 
									combineNum, a, emission);
	}
}
