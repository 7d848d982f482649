/*
 * Combines per-screen style trees (common, small, medium and large mobile, desktop) into one tree,
 * rewriting string values so each carries five argument slots, one per screen, and turning values
 * with more than the common slot set into getter text that calls getScreenCSSMapValue. Callers
 * register each screen's OutputArgument through setOutputMap into the static outputMap, then call
 * mergeMap, which merges the screens pairwise in a fixed order and empties outputMap afterwards.
 * Each pair is walked by mergeRootMap, mergeLevel and mergeLeaf, which hand values to copyAll,
 * deepCopyAndTransform or mergeValueRecursive. Most string values end in makeScreenCSSMapString,
 * which spreads a value into its screen slot, combines two slot lists with makeMergeProperties and
 * writes the getter form.
 */
package com.talrifen.xcss;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CSSMapsMerge {
	/**
	 * Screen type names; makeArgsWithScreenType maps common, mobile_small, mobile_medium,
	 * mobile_large and desktop to argument slots 0 to 4 in that order.
	 */
	static final String common = "common";
	static final String desktop = "desktop";
	static final String large = "mobile_large";
	static final String small = "mobile_small";
	static final String medium = "mobile_medium";
	/**
	 * Labels for intermediate results: small with medium is passed on as Merged, large with
	 * desktop as Merged1, and both together as Merged2. makeArgsWithScreenType returns null for
	 * these, so values tagged with them are not spread into slots again.
	 */
	static final String Merged = "Merged";
	static final String Merged1 = "Merged1";
	static final String Merged2 = "Merged2";
	/**
	 * Markers searched for in value text: getScreenCSSMapValue( marks text already in getter form,
	 * getCSSPredefineValue( marks a predefined-value call.
	 */
	static final String getScreenCSSMapValueStr = "getScreenCSSMapValue(";
	static final String getCSSPredefineValueStr = "getCSSPredefineValue(";
	/**
	 * Placeholder text for a screen slot that has no value.
	 */
	static final String undefinedStr = "undefined";

	/**
	 * Per-screen inputs for the next mergeMap call, keyed by screen type. This is shared static
	 * state that mergeMap empties once it has built its result, so every setOutputMap for one
	 * merge must come before that call.
	 */
	public static 	HashMap<String, OutputArgument> outputMap = new HashMap<>();
	
	public static void setOutputMap(String ScreenType , OutputArgument outputMap) {
		// An empty screen type is stored as common; a second call for the same type replaces the
		// earlier argument.
		CSSMapsMerge.outputMap.put(ScreenType.equals("") ? common : ScreenType, outputMap);
	};
	
	/**
	 * Screens with no registered argument are read as a fresh OutputArgument. Merging runs as a
	 * tree: small with medium, large with desktop, those two results tagged Merged and Merged1,
	 * and finally common against that result tagged Merged2, which is the pairing
	 * mergeValueRecursive checks for its common-specific handling. The result's statusMapCheck is
	 * set when any input had it set.
	 */
	@SuppressWarnings("unchecked")
	public static OutputArgument mergeMap() {

		OutputArgument commonMap = outputMap.get(common) != null ? outputMap.get(common) : new OutputArgument();
		OutputArgument desktopMap = outputMap.get(desktop) != null ? outputMap.get(desktop) : new OutputArgument();
		OutputArgument smallMap = outputMap.get(small) != null ? outputMap.get(small) : new OutputArgument();
		OutputArgument mediumMap = outputMap.get(medium) != null ? outputMap.get(medium) : new OutputArgument();
		OutputArgument largeMap = outputMap.get(large) != null ? outputMap.get(large) : new OutputArgument();

		HashMap<String, Object> commonRoot = commonMap.rootX;
		HashMap<String, Object> desktopRoot = desktopMap.rootX;

		HashMap<String, Object> smallRoot = smallMap.rootX;
		HashMap<String, Object> mediumRoot = mediumMap.rootX;
		HashMap<String, Object> largeRoot = largeMap.rootX;

		HashMap<String, Object> phoneMobilesmallResult = mergeRootMap(smallRoot, small, mediumRoot, medium);
		HashMap<String, Object> tabletmobileLargodesktopResult = mergeRootMap(largeRoot, large, desktopRoot, desktop);
		HashMap<String, Object> mobileAllResult = mergeRootMap(phoneMobilesmallResult, Merged, tabletmobileLargodesktopResult, Merged1);
		// common must stay the A side here, because copyAll and deepCopyAndTransform split its
		// key:value strings only when aType is common.
		HashMap<String, Object> finalResult = mergeRootMap(commonRoot, common, mobileAllResult , Merged2);

		OutputArgument finalOutputArg = new OutputArgument();
		finalOutputArg.rootX = finalResult;
		
		if(commonMap.statusMapCheck || desktopMap.statusMapCheck||
			smallMap.statusMapCheck || mediumMap.statusMapCheck || largeMap.statusMapCheck) {
			finalOutputArg.statusMapCheck = true;
		}
		
		// Emptied after reading so a later merge does not pick up these screens again.
		clear();
		
		return finalOutputArg;
	}
	
	private static void clear() {
		outputMap.clear();
	}
	
	/**
	 * Merges two three-level trees (root key, then subkey, then leaf) into a new map. Root keys
	 * found on both sides go through mergeLevel. Keys found on one side only are copied with
	 * copyAll, which gets that side's type first so the copy is spread into that side's screen
	 * slot. Root values that are not maps are read as empty maps through castMap.
	 */
	private static HashMap<String, Object> mergeRootMap(
			HashMap<String, Object> aRoot,String aType ,
			HashMap<String, Object> bRoot,String bType) {
		

		HashMap<String, Object> targetRoot = new HashMap<>();

		// merge keys of A
		for (String key : aRoot.keySet()) {
			HashMap<String, Object> aLevel1 = castMap(aRoot.get(key));
			HashMap<String, Object> mergedLevel1 = new HashMap<>();

			if (bRoot.containsKey(key)) {
				HashMap<String, Object> bLevel1 = castMap(bRoot.get(key));
				mergeLevel(aLevel1, bLevel1, mergedLevel1 , aType, bType);
			} else {
				copyAll(aLevel1, mergedLevel1 , aType, bType);
			}
			targetRoot.put(key, mergedLevel1);
		}

		// add keys only present in B
		for (String key : bRoot.keySet()) {
			HashMap<String, Object> bLevel1 = castMap(bRoot.get(key));
			HashMap<String, Object> mergedLevel1 = new HashMap<>();

			if (!aRoot.containsKey(key)) {
				copyAll(bLevel1, mergedLevel1, bType, aType);
				targetRoot.put(key, mergedLevel1);
			} else {
				HashMap<String, Object> aLevel1 = castMap(aRoot.get(key));
				mergeLevel(aLevel1, bLevel1, mergedLevel1 , aType, bType);
			}
		}
		return targetRoot;
	}

	/**
	 * Merges one pair of level-1 maps into target, subkey by subkey. A class entry holding a list
	 * is merged element by element; other subkeys are read as leaf maps and passed to mergeLeaf
	 * when both sides have them, otherwise copied. Subkeys found only in B are copied with an
	 * empty A type, which makeScreenCSSMapString replaces with B's type.
	 */
	private static void mergeLevel(HashMap<String, Object> aLevel,
			HashMap<String, Object> bLevel,
			HashMap<String, Object> target,
			String aType,
			String bType) {
		// merge keys of A
		for (String subKey : aLevel.keySet()) {
			if(aLevel.get(subKey) instanceof ArrayList && subKey.equals("class")) {
				ArrayList<?> arrASub = (ArrayList<?>) aLevel.get(subKey);
				ArrayList<Object> copiedList = new ArrayList<>();
				// A B value that is missing or not a list counts as an empty list, so every A
				// element is copied with A's type alone.
				ArrayList<?> arrBSub = (bLevel.containsKey(subKey) && bLevel.get(subKey) instanceof ArrayList)
						? (ArrayList<?>) bLevel.get(subKey)
						: new ArrayList<>();
				// Lists are aligned by index: with 3 A elements and 1 B element, index 0 goes
				// through mergeLeaf and indexes 1 and 2 are copied from A alone. Elements must be
				// HashMaps; any other element fails the cast.
				int maxLen = Math.max(arrASub.size(), arrBSub.size());

				for (int i = 0; i < maxLen; i++) {
					HashMap<String, Object> mergedSub = new HashMap<>();
					HashMap<String, Object> ASub = (i < arrASub.size()) ? (HashMap<String, Object>) arrASub.get(i) : null;
					HashMap<String, Object> BSub = (i < arrBSub.size()) ? (HashMap<String, Object>) arrBSub.get(i) : null;

					if (ASub != null && BSub != null) {
						mergeLeaf(ASub, BSub, mergedSub, aType, bType);
						copiedList.add(mergedSub);
					}else if (ASub != null) {
						copyAll(ASub, mergedSub, aType, "");
						copiedList.add(mergedSub);
					}else if (BSub != null) {
						copyAll(BSub, mergedSub, "", bType);
						copiedList.add(mergedSub);
					}
				}
				target.put(subKey, copiedList);

			}else {
				HashMap<String, Object> ASub = castMap(aLevel.get(subKey));
				HashMap<String, Object> mergedSub = new HashMap<>();
				if (bLevel.containsKey(subKey)) {
					HashMap<String, Object> BSub = castMap(bLevel.get(subKey));
					mergeLeaf(ASub, BSub, mergedSub , aType, bType);
				} else {
					copyAll(ASub, mergedSub, aType, bType);
				}
				target.put(subKey, mergedSub);
			}
			
		}
		
		// add keys only present in B
		for (String subKey : bLevel.keySet()) {
			if (!aLevel.containsKey(subKey)) {
				
				// Only class lists are copied element by element; any other B-only value is read
				// as a leaf map.
				if(bLevel.get(subKey) instanceof ArrayList && subKey.equals("class")) {
					ArrayList<?> arrBSub = (ArrayList<?>) bLevel.get(subKey);
					ArrayList<Object> copiedList = new ArrayList<>();
					
					for (int i = 0; i < arrBSub.size(); i++) {
						HashMap<String, Object> bSub = (HashMap<String, Object>) arrBSub.get(i);
						HashMap<String, Object> mergedSub = new HashMap<>();
						copyAll(bSub, mergedSub, "", bType);
						
						copiedList.add(mergedSub);
					}
					target.put(subKey, copiedList);
				}else {
					HashMap<String, Object> BSub = castMap(bLevel.get(subKey));
					HashMap<String, Object> mergedSub = new HashMap<>();
					copyAll(BSub, mergedSub, "", bType);
					target.put(subKey, mergedSub);
				}
				
			}
		}
	}

	/**
	 * Merges two leaf maps over the union of their keys. Each value is read as a map through
	 * castMap, so a key present on only one side is merged against an empty map by
	 * mergeValueRecursive, and the result is stored under the same key.
	 */
	@SuppressWarnings("unchecked")
	private static void mergeLeaf(HashMap<String, Object> aLeaf,
			HashMap<String, Object> bLeaf,
			HashMap<String, Object> target,
			String aType,
			String bType) {
		// union of both key sets
		HashSet<String> allKeys = new HashSet<>();
		allKeys.addAll(aLeaf.keySet());
		allKeys.addAll(bLeaf.keySet());

		for (String key : allKeys) {
			HashMap<String, Object> aSub = castMap(aLeaf.get(key));
			HashMap<String, Object> bSub = castMap(bLeaf.get(key));
			HashMap<String, Object> mergedSub = new HashMap<>();

			if (aSub == null && bSub == null)
				continue;

			if (aSub == null) {
				target.put(key, new HashMap<>());
				continue;
			}

			if (bSub == null) {
				for (Map.Entry<String, Object> entry : aSub.entrySet()) {
					String aVal = (String) entry.getValue();

					String result = makeScreenCSSMapString(aVal, "", aType, bType);
					mergedSub.put(entry.getKey(), result);
				}
			} else {
				mergedSub = (HashMap<String, Object>) mergeValueRecursive(aSub, bSub, aType, bType, "");
				target.put(key, mergedSub);
			}
			target.put(key, mergedSub);
		}
	}

	/**
	 * Anything that is not a HashMap, null included, becomes a new empty map, so callers can read
	 * missing keys without null checks; a value of another type is dropped this way.
	 */
	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> castMap(Object obj) {
		return (obj instanceof HashMap) ? (HashMap<String, Object>) obj : new HashMap<>();
	}
	
	/**
	 * Copies each entry of source into target, converting values for the screen type passed as
	 * aType. A class list is copied element by element through deepCopyAndTransform. In other
	 * entries, when aType is common, a string leaf of the form prop:value is stored as its value
	 * under prop instead of its own key, so {p1: "color: red"} becomes {color: red}; other leaves
	 * go through deepCopyAndTransform.
	 */
	@SuppressWarnings("unchecked")
	private static void copyAll(HashMap<String, Object> source,
			HashMap<String, Object> target,
			String aType ,
			String bType) {
		for (Map.Entry<String, Object> entry : source.entrySet()) {
			HashMap<String, Object> leaf = castMap(entry.getValue());
			if(entry.getValue() instanceof ArrayList && entry.getKey().equals("class")) {
				ArrayList<?> arrValue = (ArrayList<?>) entry.getValue();
				ArrayList<Object> copiedList = new ArrayList<>();
				for (int i = 0; i < arrValue.size(); i++) {
					// List elements must be HashMaps; any other element fails this cast.
					HashMap<String, Object> arrleaf = (HashMap<String, Object>) arrValue.get(i);
					HashMap<String, Object> copy = new HashMap<>();
					for (Map.Entry<String, Object>  leafEntry: arrleaf.entrySet()) {
						String leafKey = leafEntry.getKey();
						if (copy.containsKey(leafKey)) continue;
						Object transformed = deepCopyAndTransform(leafEntry.getValue(), aType, bType,leafKey);
						copy.put(leafKey, transformed);
					}
					copiedList.add(copy);
				}
				target.put(entry.getKey(), copiedList);
			}else {
				HashMap<String, Object> copy = new HashMap<>();
				for (Map.Entry<String, Object>  leafEntry: leaf.entrySet()) {
					String leafKey = leafEntry.getKey();
					// Skips a key already written, for instance by an earlier common entry that
					// split to the same property name.
					if (copy.containsKey(leafKey)) continue;

					if (leafEntry.getValue() instanceof String && "common".equals(aType)) {
						
						String[] kv = splitKeyValue((String) leafEntry.getValue());
						copy.put(kv[0], kv[1]);
					} else {
						Object transformed = deepCopyAndTransform(leafEntry.getValue(), aType, bType,leafKey);
						copy.put(leafKey, transformed);
					}
				}
				target.put(entry.getKey(), copy);
			}
		}
	}

	/**
	 * Builds a copy of one value for one screen type. Maps and lists are copied recursively;
	 * strings become the value part of key:value for common, or slot-spread getter text through
	 * makeScreenCSSMapString for other types; any other value is returned as the same object.
	 */
	@SuppressWarnings("unchecked")
	private static Object deepCopyAndTransform(Object value, String aType, String bType,String innerKey) {
		if (value instanceof HashMap) {
			HashMap<String, Object> sourceMap = castMap(value);
			HashMap<String, Object> targetMap = new HashMap<>();

			for (Map.Entry<String, Object> entry : sourceMap.entrySet()) {
				// For common, string entries are re-keyed by the property name in their text;
				// entries whose colon is missing or sits at index 0 are left out of the copy.
				if(aType.equals(common) && entry.getValue() instanceof String) {
					String aValue = (String)entry.getValue();
					int colonIdx = aValue.indexOf(':');
					if (colonIdx > 0) {
						String[] kv = splitKeyValue(aValue);
						String commonKey = kv[0];
						String commonValue = kv[1];
						// For example wordWrap: "normal" splits to key wordWrap and a quoted
						// value, loses the quotes here and gets them back below because its key is
						// wordWrap; any other key keeps the value unquoted.
						if(commonValue.startsWith("\"") && commonValue.endsWith("\"") && commonValue.length() > 1) {
							commonValue = commonValue.substring(1,commonValue.length() -1);
						}
							
						// A predefined-value call keeps the entry's own key rather than the name
						// before the colon.
						if (commonValue.contains(getCSSPredefineValueStr)) {
							commonKey = entry.getKey();
						} else if ("wordWrap".equals(commonKey) || "iconPosition".equals(commonKey)) {
							commonValue = "\"" + commonValue + "\"";
						}
						targetMap.put(commonKey, commonValue);
					}
				}else {
					targetMap.put(entry.getKey(), deepCopyAndTransform(entry.getValue(), aType, bType , entry.getKey()));
				}
				
			}
			return targetMap;

		} else if (value instanceof ArrayList) {
			ArrayList<Object> list = (ArrayList<Object>) value;
			ArrayList<Object> newList = new ArrayList<>();
			for (Object item : list)
				newList.add(deepCopyAndTransform(item, aType, bType,""));
			return newList;

		} else if (value instanceof String) {
			// splitKeyValue gives an empty value part when there is no colon, so such a string
			// copies as empty text.
			if ("common".equals(aType)) {
				// "key:value" -> value part only
				String[] kv = splitKeyValue((String) value);

				return kv[1];
			} else {
				return makeScreenCSSMapString((String) value, "", aType, bType);
			}
		}

		return value;
	}

	/**
	 * Merges two values of one leaf by their shape: lists by index, maps over the union of their
	 * keys, and anything else as strings, with non-strings counting as empty, passed to
	 * makeScreenCSSMapString.
	 */
	@SuppressWarnings("unchecked")
	private static Object mergeValueRecursive(Object aVal, Object bVal, String aType, String bType,String innerKey) {

		int defineCnt = 0;
		// list values
		if (aVal instanceof List || bVal instanceof List) {
			// A non-list side counts as empty; with lists of sizes 2 and 1, index 1 is merged with
			// null as the B value.
			List<Object> aList = (aVal instanceof List) ? (List<Object>) aVal : new ArrayList<>();
			List<Object> bList = (bVal instanceof List) ? (List<Object>) bVal : new ArrayList<>();
			List<Object> merged = new ArrayList<>();
			int max = Math.max(aList.size(), bList.size());

			for (int i = 0; i < max; i++) {
				Object aItem = (i < aList.size()) ? aList.get(i) : null;
				Object bItem = (i < bList.size()) ? bList.get(i) : null;
				merged.add(mergeValueRecursive(aItem, bItem, aType, bType,""));
			}

			return merged;

		} // map values
		else if (aVal instanceof HashMap || bVal instanceof HashMap) {
			HashMap<String, Object> aMap = castMap(aVal);
			HashMap<String, Object> bMap = castMap(bVal);

			HashMap<String, Object> merged = new HashMap<>();
			Set<String> keys = new HashSet<>();

			if (aMap != null) keys.addAll(aMap.keySet());
			if (bMap != null) keys.addAll(bMap.keySet());

			int count = 0;

			// The copies are handed to mergeCommonMerged2Case, which removes matched A entries and
			// empties the B copy, so aMap and bMap themselves keep their entries while the loop
			// runs.
			HashMap<String, Object> copyAMap = new HashMap<>(aMap);
			HashMap<String, Object> copyBMap = new HashMap<>(bMap);

			// special common > Merged2 case
			for (String key : keys) {

				Object aSub = (aMap != null) ? aMap.get(key) : null;
				Object bSub = (bMap != null) ? bMap.get(key) : null;


				// Only the final common against Merged2 merge takes this path, and only when
				// either side holds a string at the key. The first such key makes
				// mergeCommonMerged2Case process both whole maps; later calls find the B copy
				// empty and only add again the A entries not matched before.
				if(common.equals(aType) && Merged2.equals(bType)) {
					boolean aIsString = aSub instanceof String;
					boolean bIsString = bSub instanceof String;
					if (( aIsString && bSub == null ) ||     
						( aSub == null && bIsString ) ||
						( aIsString && bIsString )){
						mergeCommonMerged2Case(merged, copyAMap, copyBMap,count,aType,bType);
					}else {
						merged.put(key, mergeValueRecursive(aSub, bSub, aType, bType,key));
					}
				}else {
					// defineCnt is always 0 here, so mergeDefaultCase splits conflicting names
					// into key_a0 and key_b0.
					mergeDefaultCase(merged, key, aSub, bSub, aType, bType,defineCnt);
				}
			}
			return merged;
		} // scalar values
		else {
			String aStr = (aVal instanceof String) ? (String) aVal : "";
			String bStr = (bVal instanceof String) ? (String) bVal : "";
			return makeScreenCSSMapString(aStr, bStr, aType, bType);
		}
	}
	
	/**
	 * Pairs common's prop:value strings with merged screen getters for the same property. B
	 * strings are indexed by the name between get and the first parenthesis, and getters sharing a
	 * name are combined first. Each A string whose property finds a getter is merged with it under
	 * A's key; an A string without a match is stored as its value under the property name, or
	 * under A's key when it is a predefined-value call. Getters left unmatched are added under
	 * their key plus _b and a running count.
	 */
	private static void mergeCommonMerged2Case(
		Map<String, Object> merged,
		Map<String, Object> copyAMap,
		Map<String, Object> copyBMap,
		int count,
		String aType,
		String bType
	) {

		Map<String, Map.Entry<String, Object>> bIndex = new HashMap<>();

		for (Map.Entry<String, Object> bEntry : copyBMap.entrySet()) {

			Object bVal = bEntry.getValue();
			if (!(bVal instanceof String)) continue;

			String[] kv = splitBKeyValue((String) bVal);
			String Key = kv != null ? kv[0] : null;
			
			if (Key == null) continue;

			// makeArgsWithScreenType returns null for Merged and Merged1, so both getters are
			// combined slot by slot without being spread again.
			if (bIndex.containsKey(Key)) {
				Map.Entry<String, Object> existing = bIndex.get(Key);
				String mergedValue = makeScreenCSSMapString(
					(String) existing.getValue(),
					(String) bVal,
					"Merged", "Merged1"
				);
				bIndex.put(Key, new AbstractMap.SimpleEntry<>((String) existing.getKey(), mergedValue));
			} else {
				bIndex.put(Key, new AbstractMap.SimpleEntry<>((String) bEntry.getKey(), bVal));
			}
		}
		Iterator<Map.Entry<String, Object>> aIter = copyAMap.entrySet().iterator();
		while (aIter.hasNext()) {

			Map.Entry<String, Object> aEntry = aIter.next();
			String aKey = aEntry.getKey();
			Object aVal = aEntry.getValue();

			// Non-string A values are kept as they are, without replacing a value already under
			// that key.
			if (!(aVal instanceof String)) {
				merged.putIfAbsent(aKey, aVal);
				continue;
			}

			String[] kv = splitKeyValue((String) aVal);
			String commonKey = kv[0];
			String commonValue = kv[1];

			Map.Entry<String, Object> bEntry = bIndex.remove(commonKey);

			if (bEntry != null && bEntry.getValue() instanceof String) {
				String mergedValue = makeScreenCSSMapString((String) aVal, (String) bEntry.getValue(), aType, bType);
				merged.put(aKey, mergedValue);
				// Removing the matched entry keeps later calls for the same maps from merging it
				// again.
				aIter.remove();
			} else {
				if (commonValue.contains(getCSSPredefineValueStr)) {
					merged.put(aKey, commonValue);
				} else {
					merged.put(commonKey, commonValue);
				}
			}
		}

		// The count starts from the argument on each call, and HashMap iteration order decides
		// which leftover gets which number: two leftovers with keys x and y may become x_b0 and
		// y_b1 or y_b0 and x_b1.
		for (Map.Entry<String, Object> bEntry : bIndex.values()) {
			merged.put(bEntry.getKey()+"_b"+count++, bEntry.getValue());
		}

		// Emptying the caller's B copy means later calls for the same maps add no B entries.
		bIndex.clear();
		copyBMap.clear();
	}
	
	/**
	 * Two strings with the same property name, as found by getObjectName, are combined into one
	 * value under key. Different names are kept apart under key_a and key_b followed by defineCnt,
	 * each spread for its own side only, and putIfAbsent keeps an earlier value under those keys.
	 * Any other pair recurses through mergeValueRecursive.
	 */
	private static void mergeDefaultCase(HashMap<String, Object> merged, String key, Object aSub, Object bSub, String aType, String bType, int defineCnt) {
		if (aSub instanceof String && bSub instanceof String) {
			String aStr = (String) aSub;
			String bStr = (String) bSub;

			String aName = getObjectName(aStr);
			String bName = getObjectName(bStr);

			if (!aName.equals(bName)) {
				merged.putIfAbsent(key + "_a" + defineCnt, makeScreenCSSMapString(aStr, "", aType, bType));
				merged.putIfAbsent(key + "_b" + defineCnt, makeScreenCSSMapString("", bStr, aType, bType));
			} else {
				merged.put(key, makeScreenCSSMapString(aStr, bStr, aType, bType));
			}
		} else {
			merged.put(key, mergeValueRecursive(aSub, bSub, aType, bType , key));
		}
	}
	/**
	 * Produces the stored text for one property from up to two values. An empty type beside a
	 * non-empty value takes the other side's type, so A with type empty and B desktop spreads A
	 * into the desktop slot. Each value is spread into its screen slot, both are joined slot by
	 * slot when present, and the result becomes getter text unless only the common slot is set.
	 */
	private static String makeScreenCSSMapString(String aValue, String bValue , String aType , String bType) {
		String mergedValue = "";
		String aStr = "";
		String bStr = "";
		
		if(!aValue.isEmpty() && aType.isEmpty()) aType = bType;
		if(bValue.isEmpty() && bType.isEmpty()) bType = aType;
		
		aStr = insertUndefinedParams(aValue , aType);
		bStr = insertUndefinedParams(bValue , bType);
	
		if(!aStr.isEmpty() && !bStr.isEmpty()) {
			mergedValue = makeMergeProperties(aStr, bStr);
		}else {
			mergedValue = aStr.isEmpty() ? bStr : aStr;
		}
		
		// For example width("10px", undefined, undefined, undefined, undefined) counts as common
		// only and is returned in that call form.
		if(!isOnlyCommonValue(mergedValue)) {
			if (mergedValue.contains(getCSSPredefineValueStr)) {
				mergedValue = toScreenCSSGetterPreDefine(mergedValue);
			} else {
				mergedValue = toScreenCSSGetterNormal(mergedValue);
			}
		}
		return mergedValue;
	}

	/**
	 * Returns five slots, all undefined except the one for type, which holds value; for the Merged
	 * labels or any other type it returns null, and callers then keep their input unchanged.
	 */
	private static String[] makeArgsWithScreenType(String value, String type) {
		String[] args = new String[5];
		Arrays.fill(args, undefinedStr);

		switch (type) {
		case common: args[0] = value; break;
		case small:  args[1] = value; break;
		case medium: args[2] = value; break;
		case large:  args[3] = value; break;
		case desktop:args[4] = value; break;
		default:     return null; // unknown screen type
		}

		return args;
	}

	/**
	 * Rewrites one value so its argument sits in the screen type's slot among five. With
	 * width(10px) and mobile_medium the result is width(undefined, undefined, "10px", undefined,
	 * undefined): the argument is trimmed, stripped of surrounding quotes and quoted again. Null
	 * or empty input and types without a slot return the input unchanged.
	 */
	private static String insertUndefinedParams(String bValue,String screenType) {
		String objectName;
		String innerValue;
		String prefix;
		String suffix;

		if (bValue == null || bValue.isEmpty()) {
			return bValue;
		}

		// Predefine values are parsed after the text return: the name up to the next parenthesis
		// and everything to the last closing parenthesis. The rebuilt text ends in ") }",
		// replacing whatever followed that parenthesis.
		if (bValue.contains(getCSSPredefineValueStr)) {
			int Start = bValue.indexOf("return ");
			if(Start == -1) return bValue;
			int startParen = bValue.indexOf('(',Start);
			int endParen   = bValue.lastIndexOf(')');

			if (startParen == -1 || endParen == -1) return bValue;
			objectName = bValue.substring(Start + 7,startParen).trim();
			innerValue = bValue.substring(startParen + 1, endParen).trim();
			
			// When the call after return is getCSSPredefineValue itself, the whole call, name
			// included, becomes the slot value and the name before the argument list is left
			// empty.
			if(objectName.equals(getCSSPredefineValueStr.substring(0, getCSSPredefineValueStr.length()-1))) {
				innerValue = bValue.substring(Start + 7, endParen+1).trim();
				String[] args = makeArgsWithScreenType(innerValue,screenType) ;
				if (args == null) return bValue;
				objectName = "";
				return bValue.substring(0, Start + 7) + objectName +  "(" + String.join(", ", args) + ") }";
			}

			// spread the value into the common / mobile / desktop argument slots
			String[] args = makeArgsWithScreenType(innerValue,screenType) ;
			if (args == null) return bValue;
			return bValue.substring(0, Start + 7) + objectName +  "(" + String.join(", ", args) + ") }";
		}

		int startParen = bValue.indexOf('(');
		int endParen   = bValue.lastIndexOf(')');
		// Without a usable parenthesis pair, wordWrap or iconPosition text becomes a bare quoted
		// argument list with no name or parentheses, so wordWrap:normal for common gives
		// "wordWrap:normal", undefined, undefined, undefined, undefined; other text is kept as the
		// name and also quoted as the argument.
		if (startParen == -1 || endParen <= startParen) {

			objectName = (bValue.contains("iconPosition:") || bValue.contains("wordWrap:")) ? "" : bValue ;
			innerValue = (bValue.contains("iconPosition:") || bValue.contains("wordWrap:")) ? bValue  : String.valueOf(bValue);
			prefix = "";
			suffix = "";
		} else {
			objectName = bValue.substring(0, startParen);
			innerValue = bValue.substring(startParen + 1, endParen).trim();
			int len = innerValue.length();
			if (len > 1 && innerValue.charAt(0) == '"' && innerValue.charAt(len - 1) == '"') {
				innerValue = innerValue.substring(1, len - 1);
			}
			prefix = "(";
			suffix = ")";
		}

		String[] args = makeArgsWithScreenType("\"" + innerValue + "\"",screenType) ;

		if (args == null) return bValue;

		return objectName + prefix + String.join(", ", args) + suffix;
	}


	@SuppressWarnings("unused")
	private static String trimUndefinedParamsPreDefine(String input) {
		int start = input.indexOf("(");
		int end = input.lastIndexOf(")");

		if (start == -1 || end == -1)
			return input;

		String beforeParen = input.substring(0, start);
		String argsStr = input.substring(start + 1, end);
		String afterParen = input.substring(end + 1);

		String[] args = argsStr.split(",");
		int lastIndex = args.length - 1;

		// drop trailing undefined arguments
		while (lastIndex >= 0 && args[lastIndex].trim().equals(undefinedStr)) {
			lastIndex--;
		}

		String[] trimmedArgs = new String[lastIndex + 1];
		for (int i = 0; i <= lastIndex; i++) {
			trimmedArgs[i] = args[i].trim();
		}

		return beforeParen + "(" + String.join(", ", trimmedArgs) + ")" + afterParen;
	}

	private static String trimUndefinedParamsNormal(String input) {
		if (input == null || input.isEmpty()) {
			return input;
		}

		int start = input.indexOf('(');
		int end = input.lastIndexOf(')');

		String functionName = "";
		String argsStr = input;

		if (start != -1 && end != -1 && end > start) {
			functionName = input.substring(0, start).trim();
			argsStr = input.substring(start + 1, end).trim();
		}

		String[] args = argsStr.split(",");
		int lastIndex = args.length - 1;

		// drop trailing undefined arguments
		while (lastIndex >= 0 && args[lastIndex].trim().equals(undefinedStr)) {
			lastIndex--;
		}

		if (lastIndex < 0) {
			return functionName.isEmpty() ? "" : functionName + "()";
		}

		StringBuilder sb = new StringBuilder(argsStr.length());
		for (int i = 0; i <= lastIndex; i++) {
			if (i > 0)
				sb.append(", ");
			String value = args[i].trim();
			if(value.startsWith("wordWrap:")) {
				value = stripQuotes(value.substring("wordWrap:".length()));
			}else if(value.startsWith("iconPosition:")) {
				value = stripQuotes(value.substring("iconPosition:".length()));
			}

			sb.append(value);
		}

		return functionName.isEmpty() ? sb.toString() : functionName + "(" + sb.toString() + ")";
	}

	/**
	 * Turns a slot-spread predefine value into getter text of the form get key() { return
	 * getScreenCSSMapValue(name, args) }. Text holding getScreenCSSMapValue( after its first
	 * character is returned unchanged. The key is the text before the first parenthesis, cut at
	 * its first colon if any; name and args come from the call after return, and name becomes
	 * undefined for wordWrap and iconPosition.
	 */
	private static String toScreenCSSGetterPreDefine(String input) {
		int screenMapValueCheck = input.indexOf(getScreenCSSMapValueStr);
		if(screenMapValueCheck > 0) return input;
		String paramStr = "";
		int start = input.indexOf("(");
		int end = input.lastIndexOf(")");
		String objectName = undefinedStr;
		String key = "";
		String objectName1 = "";
		if (start != -1 && end != -1) {
			objectName = input.substring(0, start).trim();
			paramStr = input.substring(start + 1, end+1).trim();
			int returnIdx = paramStr.indexOf("return ");

			if(returnIdx > -1) {
				int rStart = paramStr.indexOf("(",returnIdx);
				int rEnd = paramStr.lastIndexOf(")");
				objectName1 = paramStr.substring(returnIdx + 7, rStart);
				paramStr = paramStr.substring(rStart + 1, rEnd).trim();
			}
		} else {
			// no parentheses
			paramStr = input.trim();
		}

		if(objectName.contains("wordWrap") || objectName.contains("iconPosition")) {
			objectName1 = undefinedStr;
		}

		String[] kv = splitKeyValue(objectName);
		key = kv[0];
		return "get " + key + "() { return " + getScreenCSSMapValueStr + objectName1 + ", " + paramStr + ") }";
	}

	/**
	 * Turns a slot-spread call into getter text. For example color:primary(undefined, "a",
	 * undefined, undefined, undefined) gives get color() { return getScreenCSSMapValue(primary,
	 * undefined, "a", undefined, undefined, undefined) }: the part before the colon names the
	 * getter and the rest names the map. Text already holding getScreenCSSMapValue( is returned
	 * unchanged.
	 */
	private static String toScreenCSSGetterNormal(String input) {
		String objectName = undefinedStr;
		String paramStr = "";
		String key = "";
		if (input.contains(getScreenCSSMapValueStr)) {
			return input;
		}
		
		int start = input.indexOf("(");
		int end = input.lastIndexOf(")");
		if (start != -1 && end != -1) {
			objectName = input.substring(0, start).trim();
			paramStr = input.substring(start + 1, end).trim();
		} else {
			// no parentheses
			paramStr = input.trim();
		}

		// wordWrap and iconPosition values use a fixed getter name and an undefined map name, and
		// their slots lose the quoted prefix through normalizeSpecialObject.
		if (paramStr.contains("wordWrap:")) {
			paramStr = normalizeSpecialObject(paramStr);
			objectName = undefinedStr;
			key = "wordWrap";
		} else if (paramStr.contains("iconPosition:")) {
			paramStr = normalizeSpecialObject(paramStr);
			objectName = undefinedStr;
			key = "iconPosition";
		}else {
			String[] kv = splitKeyValue(objectName);
			key = kv[0];
			objectName = kv[1];
		}

		return "get " + key + "() { return " + getScreenCSSMapValueStr + objectName + ", " + paramStr + ") }";
	}

	/**
	 * Splits at the first colon into a trimmed name and value, so a: b:c gives a and b:c. Without
	 * a colon the value part is empty, and the name is the text between get and the first
	 * parenthesis when both occur, so get width() {} gives width; otherwise it is the whole
	 * trimmed text.
	 */
	private static String[] splitKeyValue(String oldValue) {
		int colon = oldValue.indexOf(':');

		int getColon = oldValue.indexOf("get ");
		if (colon == -1) {
			if(getColon > -1) {
				int end = oldValue.indexOf("(");
				if(end > -1) {
					return new String[] { oldValue.substring(getColon + 4, end).trim(), "" };
				}
			}
			return new String[] { oldValue.trim(), "" };
		}

		return new String[] { oldValue.substring(0, colon).trim(), oldValue.substring(colon + 1).trim() };
	}
	
	/**
	 * For getter text such as get color() {...} returns color with an empty value; text with no
	 * parenthesis gives null, which mergeCommonMerged2Case skips.
	 */
	private static String[] splitBKeyValue(String oldValue) {
		int getColon = oldValue.indexOf("get ") + 4;
		if(getColon > -1) {
			int end = oldValue.indexOf("(");
			if(end > -1) {
				return new String[] { oldValue.substring(getColon, end).trim(), "" };
			}
		}
		return null;
	}

	/**
	 * Splits on every comma, commas inside quotes included, and removes a leading quoted wordWrap:
	 * or iconPosition: prefix with its closing quote from each part, so "wordWrap:normal",
	 * undefined becomes normal, undefined.
	 */
	private static String normalizeSpecialObject(String paramStr) {
		String[] parts = paramStr.split(",");
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < parts.length; i++) {
			String trimmedStr = parts[i].trim();

			trimmedStr = stripPrefixAndQuotes(trimmedStr, "\"wordWrap:");
			trimmedStr = stripPrefixAndQuotes(trimmedStr, "\"iconPosition:");

			if (i > 0) sb.append(", ");
			sb.append(trimmedStr);
		}

		return sb.toString();
	}

	/**
	 * The trailing quote is removed only when the prefix matched.
	 */
	private static String stripPrefixAndQuotes(String value, String prefix) {
		if (value.startsWith(prefix)) {
			value = value.substring(0 + prefix.length());
			if (value.endsWith("\"")) {
				value = value.substring(0, value.length() - 1);
			}
		}
		return value;
	}

	/**
	 * Reports whether only the first slot is set. The text inside the outer parentheses, or the
	 * whole text when there are none, is split at commas outside double quotes; the result is true
	 * only when the first part is not undefined and every later part is. So w("1", undefined) is
	 * true, w("1", "2") is false, and null or empty input is false.
	 */
	private static boolean isOnlyCommonValue(String input) {
		if (input == null || input.isEmpty())
			return false;

		int start = input.indexOf('(');
		int end   = input.lastIndexOf(')');

		String inside = (start != -1 && end != -1) ? input.substring(start + 1, end).trim()
				: input.trim();

		boolean inQuotes = false;
		int argIndex = 0;
		int lastComma = -1;
		boolean firstNotUndefined = false;

		for (int i = 0; i <= inside.length(); i++) {

			char c = (i < inside.length()) ? inside.charAt(i) : ','; // sentinel to flush the last argument
			if (c == '"') inQuotes = !inQuotes;

			if ((c == ',' && !inQuotes) || (i == inside.length())) {
				String arg = inside.substring(lastComma + 1, i).trim();
				lastComma = i;

				if (argIndex == 0) {
					// first argument must be defined
					firstNotUndefined = !(arg.equals(undefinedStr));
				} else {
					// all other arguments must be undefined
					if (!arg.equals(undefinedStr)) return false;
				}

				argIndex++;
			}
		}

		return firstNotUndefined && argIndex > 0;
	}

	private static String stripQuotes(String s) {
		if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	/**
	 * Combines two slot lists slot by slot: A's value wins unless it is undefined, then B's, and
	 * the shorter list counts as undefined past its end. For example w("1", undefined, undefined)
	 * and w(undefined, "2") give w("1", "2", undefined). When A is in getter form the result keeps
	 * A's text before getScreenCSSMapValue( and ends with ") }".
	 */
	private static String makeMergeProperties(String a, String b) {
		class Splitter {
			/**
			 * Splits at commas outside double quotes and outside parentheses, trimming each part;
			 * a comma at the very end adds no empty part.
			 */
			String[] smartSplit(String str) {
				List<String> result = new ArrayList<>();
				StringBuilder current = new StringBuilder();
				boolean inQuotes = false;
				int parenDepth = 0;

				for (int i = 0; i < str.length(); i++) {
					char c = str.charAt(i);

					// quotes toggle
					if (c == '"') {
						inQuotes = !inQuotes;
						current.append(c);
						continue;
					}

					// count parentheses only when outside quotes
					if (!inQuotes) {
						if (c == '(') parenDepth++;
						else if (c == ')') parenDepth--;
					}

					// split on top-level comma
					if (c == ',' && !inQuotes && parenDepth == 0) {
						result.add(current.toString().trim());
						current.setLength(0);
					} else {
						current.append(c);
					}
				}

				if (current.length() > 0) {
					result.add(current.toString().trim());
				}

				return result.toArray(new String[0]);
			}
		}


		Splitter splitter = new Splitter();
		String funcName = "";
		String[] args1 = null;

		// --- parse a ---
		boolean isCSSMapValue = a.contains(getScreenCSSMapValueStr);

		if (isCSSMapValue) {
			int start = a.indexOf(getScreenCSSMapValueStr);
			int firstParen = a.indexOf("(", start);
			int lastParen = a.lastIndexOf(")");
			String inside = a.substring(firstParen + 1, lastParen).trim();

			// In getter form the first argument is the map name; it becomes funcName and is left
			// out of the slots.
			funcName = inside.substring(0, inside.indexOf(",")).trim();
			args1 = splitter.smartSplit(inside.substring(inside.indexOf(",")+1));

		} else {
			int firstParen = a.indexOf("(");
			int lastParen = a.lastIndexOf(")");

			if(firstParen == -1 && lastParen == -1) {
				args1 = splitter.smartSplit(a.trim());
			}else {
				funcName = a.substring(0, firstParen).trim();
				args1 = splitter.smartSplit(a.substring(firstParen + 1, lastParen));
			}

		}

		// --- parse b ---
		String[] args2 = null;
		boolean isCSSMapValueb = b.contains(getScreenCSSMapValueStr);

		if (isCSSMapValueb) {
			int start = b.indexOf(getScreenCSSMapValueStr);
			int firstParen = b.indexOf("(", start);
			int lastParen = b.lastIndexOf(")");

			// When A gave no name, B's name is read from index 4, just past a leading get, up to
			// B's first parenthesis.
			if(funcName.isEmpty()) funcName = b.substring(4, b.indexOf("(",0)).trim();
			String inside = b.substring(firstParen + 1, lastParen).trim();
			// B's map name is dropped so its slots line up with A's.
			inside = inside.substring(inside.indexOf(",")+1);
			// b is split with smartSplit as well, so commas inside quotes or nested parentheses
			// stay within one slot.
			args2 = splitter.smartSplit(inside);

		} else {
			int firstParen = b.indexOf("(");
			int lastParen = b.lastIndexOf(")");
			if(firstParen == -1 && lastParen == -1) {
				args2 = splitter.smartSplit(b.trim());
			}else {
				args2 = splitter.smartSplit(b.substring(firstParen + 1, lastParen));
			}

		}

		int len = Math.max(args1.length, args2.length);

		// --- undefined fill ---
		String[] mergedArgs = new String[len];
		for (int i = 0; i < len; i++) {
			String v1 = (i < args1.length) ? args1[i].trim() : "undefined";
			String v2 = (i < args2.length) ? args2[i].trim() : "undefined";

			if (!undefinedStr.equals(v1)) {
				mergedArgs[i] = v1;
			} else if (!undefinedStr.equals(v2)) {
				mergedArgs[i] = v2;
			} else {
				mergedArgs[i] = undefinedStr;
			}
		}

		if (isCSSMapValue) {
			String prefix = a.substring(0, a.indexOf(getScreenCSSMapValueStr));
			return prefix + getScreenCSSMapValueStr + funcName + ", " + String.join(", ", mergedArgs) + ") }";
		} else {

			return funcName + "(" + String.join(", ", mergedArgs) + ")";
		}
	}
	
	/**
	 * Finds the property name that mergeDefaultCase compares. wordWrap or iconPosition text gives
	 * the part before the first colon; getter text with no colon, or returning
	 * getScreenCSSMapValue, gives the part between get and the first parenthesis; other text with
	 * a colon gives the part before it; anything else gives the whole trimmed text. So color: red
	 * and get color() { return getScreenCSSMapValue(...) } both give color and are combined under
	 * one key.
	 */
	private static String getObjectName(String str) {
		str = str.trim();
		
		if (str.contains("wordWrap:") || str.contains("iconPosition:")) {
			return str.substring(0, str.indexOf(":"));
		}
		
		if((str.indexOf(":") == -1 && str.contains("get ")) 
				|| (str.contains("get ") && str.contains("return "+getScreenCSSMapValueStr))) {
			return str.substring(str.indexOf("get ")+4, str.indexOf("("));
		}
		
		if (str.contains(":")) {
			return str.substring(0, str.indexOf(":"));
		}
		
		return str;
		
	}
}
