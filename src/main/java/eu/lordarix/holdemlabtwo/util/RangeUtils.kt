/*
 * Changes a poker Range's hand bitset in place by turning hands or hand groups on and off, and
 * only adds hands that are in an availability mask. The toggle methods first ask the check methods
 * whether every available target hand is already selected. They then deselect or select all
 * targets. getAvailableRange builds that mask from the cards already in use.
 */
package eu.lordarix.holdemlabtwo.util

import eu.lordarix.holdemlabtwo.model.poker.HandsGroup
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.statics.Static
import java.util.BitSet

/**
 * Two cards help methods
 */

//=================================================================================================

class RangeUtils {

	companion object {

		/**
		 * Basic select / deselect methods
		 */

		//=========================================================================================

		fun selectDeselectHands(range: Range, hands: BitSet, availableRange: Range = Static.RANGE_ALL_SELECTED) {
			// If every available target hand is already in the range, all target hands are
			// cleared, unavailable ones too; otherwise only the available ones are added. Example:
			// with targets {1,2,3}, available {1,2} and range {1,2}, the range becomes {}.
			if (checkIfAllHandsSelected(range, hands, availableRange)) {
				range.hands.andNot(hands)
			} else {
				range.hands.or(BitSetUtils.and(hands, availableRange.hands))
			}
		}

		fun selectDeslectHandsGroup(
			range: Range,
			handsGroup: HandsGroup,
			availableRange: Range = Static.RANGE_ALL_SELECTED
		) =
			selectDeslectHandsGroups(range, arrayOf(handsGroup), availableRange)

		fun selectDeslectHandsGroups(
			range: Range,
			handsGroups: Array<HandsGroup>,
			availableRange: Range = Static.RANGE_ALL_SELECTED
		) {
			// The check runs over the union of all groups, so a single partly selected group makes
			// the call select every group.
			if (checkAllHandsSelected(range, handsGroups, availableRange)) {
				deselectAll(range, handsGroups)
			} else {
				selectAll(range, handsGroups, availableRange)
			}
		}

		fun selectAll(range: Range, handsGroupsIds: List<Int>, availableRange: Range = Static.RANGE_ALL_SELECTED) {
			for (id in handsGroupsIds) {
				// Each id indexes Static.ALL_HAND_GROUPS directly, so it must lie within that
				// list's bounds.
				range.hands.or(BitSetUtils.and(Static.ALL_HAND_GROUPS[id].bitsValue, availableRange.hands))
			}
		}

		fun selectAll(range: Range, handsBitSet: BitSet, availableRange: Range = Static.RANGE_ALL_SELECTED) {
			range.hands.or(BitSetUtils.and(handsBitSet, availableRange.hands))
		}

		fun selectAll(range: Range, handsGroups: Array<HandsGroup>, availableRange: Range = Static.RANGE_ALL_SELECTED) {
			for (group in handsGroups) {
				range.hands.or(BitSetUtils.and(group.bitsValue, availableRange.hands))
			}
		}

		fun deselectAll(range: Range, handsGroupsIds: List<Int>) {
			for (id in handsGroupsIds) {
				val bitsValue = Static.ALL_HAND_GROUPS[id].bitsValue
				// Deselecting ignores availability, so the group's hands are cleared even where
				// they are unavailable.
				range.hands.andNot(bitsValue)
			}
		}

		fun deselectAll(range: Range, handsGroups: Array<HandsGroup>) {
			for (group in handsGroups) {
				val bitsValue = group.bitsValue
				range.hands.andNot(bitsValue)
			}
		}

		/**
		 * Check if all hands are selected
		 */

		fun checkIfAllHandsSelected(range: Range, handsBitSet: BitSet, availableRange: Range = Static.RANGE_ALL_SELECTED): Boolean {
			val handsBitSetAvailable = BitSetUtils.and(handsBitSet, availableRange.hands)
			// This is a subset test: masking range.hands with the wanted set gives back that set
			// only when no wanted hand is missing. An empty wanted set gives true, so a toggle
			// then deselects.
			return BitSetUtils.and(range.hands, handsBitSetAvailable) == handsBitSetAvailable
		}

		fun checkIfAllHandsSelected(range: Range, handsGroups: HandsGroup, availableRange: Range = Static.RANGE_ALL_SELECTED) =
			checkIfAllHandsSelected(range, handsGroups.bitsValue, availableRange)

		fun checkAllHandsSelected(range: Range, handsGroups: Array<HandsGroup>, availableRange: Range = Static.RANGE_ALL_SELECTED): Boolean {
			val handsBitSetAvailable = BitSet()
			for (group in handsGroups) {
				handsBitSetAvailable.or(group.bitsValue)
			}
			handsBitSetAvailable.and(availableRange.hands)
			return BitSetUtils.and(range.hands, handsBitSetAvailable) == handsBitSetAvailable
		}

		/**
		 * Available range: every hand whose two cards are both unused
		 */

		fun getAvailableRange(cardsUsed: BooleanArray): Range {

			val handsBitSet = BitSet()

			Static.ALL_HANDS.forEach {
				// Card ids index cardsUsed, so the array must be longer than the largest card id.
				if (!cardsUsed[it.card1.id] && !cardsUsed[it.card2.id]) {
					handsBitSet.set(it.id)
				}
			}

			return Range(handsBitSet)
		}
	}
}
