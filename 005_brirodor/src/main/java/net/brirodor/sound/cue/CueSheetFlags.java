package net.brirodor.sound.cue;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Describes the contents of a FLAGS command within a track.
 *
 */
public final class CueSheetFlags {
        private boolean digitalCopyPermitted;
        private boolean fourChannelAudio;
        private boolean preEmphasisEnabled;
        private boolean serialCopyManagmentSystem;
        private boolean data;

        /**
         * Indicates whether digital copy is permitted (via DCP).
         * @return true if copy allowed
         */
        public final boolean isDigitalCopyPermitted() {
                return this.digitalCopyPermitted;
        }

        /**
         * Sets whether digital copy is permitted (via DCP).
         * @param digitalCopyPermitted true if copy allowed
         */
        public final void setDigitalCopyPermitted(final boolean digitalCopyPermitted) {
                this.digitalCopyPermitted = digitalCopyPermitted;
        }

        /**
         * Indicates whether four channel audio is used (4CH).
         * @return true if four channel audio used
         */
        public final boolean isFourChannelAudio() {
                return this.fourChannelAudio;
        }

        /**
         * Sets whether four channel audio is used (4CH).
         * @param fourChannelAudio true if four channel audio used
         */
        public final void setFourChannelAudio(final boolean fourChannelAudio) {
                this.fourChannelAudio = fourChannelAudio;
        }

        /**
         * Indicates whether pre-emphasis is enabled (PRE).
         * @return true if pre-emphasis enabled
         */
        public final boolean isPreEmphasisEnabled() {
                return this.preEmphasisEnabled;
        }

        /**
         * Sets whether pre-emphasis is enabled (PRE).
         * @param preEmphasisEnabled true if pre-emphasis enabled
         */
        public final void setPreEmphasisEnabled(final boolean preEmphasisEnabled) {
                this.preEmphasisEnabled = preEmphasisEnabled;
        }

        /**
         * Indicates whether the serial copy managment system (SCMS) is used.
         * @return true if the serial copy managment system is used
         */
        public final boolean isSerialCopyManagmentSystem() {
                return this.serialCopyManagmentSystem;
        }

        /**
         * Sets whether the serial copy managment system (SCMS) is used.
         * @param serialCopyManagmentSystem true if the serial copy managment system is used
         */
        public final void setSerialCopyManagmentSystem(final boolean serialCopyManagmentSystem) {
                this.serialCopyManagmentSystem = serialCopyManagmentSystem;
        }

        /**
         * Indicates whether data is used in the track as implied by DATA or 
         * automatically set while reading the sheet if the TRACK data type 
         * is neither AUDIO nor CDG. 
         * @return true if data used
         */
        public final boolean isData() {
                return this.data;
        }

        /**
         * Sets whether data is used in the track.
         * @param data true if data used
         */
        public final void setData(final boolean data) {
                this.data = data;
        }

        @Override
        public final boolean equals(final Object obj) {
                return obj == this ? true : (obj == null || getClass() != obj.getClass() ? false : fieldsEqual(obj));
        }

        private boolean fieldsEqual(final Object obj) {
                final var that = (CueSheetFlags)obj;
                // All five flags must match; a flags object with only DATA set differs from an
                // empty one.
                return EqualTool.equals(digitalCopyPermitted, that.digitalCopyPermitted) &&
                       EqualTool.equals(fourChannelAudio, that.fourChannelAudio) &&
                       EqualTool.equals(preEmphasisEnabled, that.preEmphasisEnabled) &&
                       EqualTool.equals(serialCopyManagmentSystem, that.serialCopyManagmentSystem) &&
                       EqualTool.equals(data, that.data);
        }

        @Override
        public final int hashCode() {
                return HashTool.combine(getClass().hashCode(), computeHash());
        }

        private int computeHash() {
                // Field order here is fixed so equal objects always produce the same combined
                // hash.
                return HashTool.combine(new int[]{
                        HashTool.compute(digitalCopyPermitted),
                        HashTool.compute(fourChannelAudio),
                        HashTool.compute(preEmphasisEnabled),
                        HashTool.compute(serialCopyManagmentSystem),
                        HashTool.compute(data)});
        }
}
