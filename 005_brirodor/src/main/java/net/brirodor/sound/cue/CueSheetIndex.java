package net.brirodor.sound.cue;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Describes a single index within a CUE sheet.
 *
 */
public final class CueSheetIndex {
        private int number;
        private CueSheetTimeCode startTime;

        /**
         * Returns the number of the index (in range from 0 to 99).
         * @return the index number
         */
        public final int getNumber() {
                return number;
        }

        /**
         * Sets the number of the index (in range from 0 to 99).
         * @param number the index number
         */
        public final void setNumber(final int number) {
                // No range check here; the parser enforces 0 to 99 before calling this.
                this.number = number;
        }

        /**
         * Returns the start time of the index.
         * @return the start time
         */
        public final CueSheetTimeCode getStartTime() {
                return startTime;
        }

        /**
         * Sets the start time of the index.
         * @param startTime the start time
         */
        public final void setStartTime(final CueSheetTimeCode startTime) {
                this.startTime = startTime;
        }

        @Override
        public final boolean equals(final Object obj) {
                return obj == this ? true : (obj == null || getClass() != obj.getClass() ? false : fieldsEqual(obj));
        }

        private boolean fieldsEqual(final Object obj) {
                final var that = (CueSheetIndex)obj;
                return EqualTool.equals(number, that.number) && EqualTool.equals(startTime, that.startTime);
        }

        @Override
        public final int hashCode() {
                return HashTool.combine(getClass().hashCode(), computeHash());
        }

        private int computeHash() {
                return HashTool.combine(
                        HashTool.compute(number),
                        HashTool.compute(startTime));
        }
}
