/*
 * Builds a titled panel of check boxes for the access flags of a class, field or method, and
 * converts between those boxes and an int flag word using BCEL's Const masks. The constructor
 * picks which boxes exist from the kind and leaves the rest null, so every later method tests each
 * box for null before using it. setFlags ticks boxes from a flag word, and getFlags ORs the ticked
 * boxes back into one. notifyEditableChanged, reached through the base class's setEditable,
 * enables or disables all present boxes together. Each box reports a tick change as a property
 * change named after its label.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.border.TitledBorder;

import net.brirodor.util.FlagTool;

import org.apache.bcel.Const;

/**
 * Extends JavaByteCodePanelBase for its check box factory, property change events and editable
 * state.
 */
public final class JavaAccessFlagsPanel extends JavaByteCodePanelBase
{
	private static final long serialVersionUID = -9138048934681277683L;

	/**
	 * Chooses the box set: CLASSES gets 12 boxes, FIELDS 9 and METHODS 12, each a subset of the 19
	 * box fields below.
	 */
	public enum JavaAccessFlagsKind
	{
		CLASSES,
		FIELDS,
		METHODS;

		private static final long serialVersionUID = -3848920873857566141L;
	}

	/**
	 * Each box is null when the kind passed to the constructor leaves it out, and it stays that
	 * way for the panel's life.
	 */
	private final JCheckBox	mAbstract;
	private final JCheckBox	mAnnotation;
	private final JCheckBox	mBridge;
	private final JCheckBox	mEnum;
	private final JCheckBox	mFinal;
	private final JCheckBox	mInterface;
	private final JCheckBox	mMandated;
	private final JCheckBox	mNative;
	private final JCheckBox	mPrivate;
	private final JCheckBox	mProtected;
	private final JCheckBox	mPublic;
	private final JCheckBox	mStatic;
	private final JCheckBox	mStrictfp;
	private final JCheckBox	mSuper;
	private final JCheckBox	mSynchronized;
	private final JCheckBox	mSynthetic;
	private final JCheckBox	mTransient;
	private final JCheckBox	mVarArgs;
	private final JCheckBox	mVolatile;

	/**
	 * Uses the label as the property name too, so ticking the static box fires a property change
	 * named "static".
	 */
	private JCheckBox createFlagBox( final String str )
	{
		return super.createCheckBox( str, str );
	}

	/**
	 * A null kind fails at the switch with a NullPointerException; for the three constants the
	 * default branch is never reached.
	 */
	public JavaAccessFlagsPanel( final JavaAccessFlagsKind kind )
	{
		final boolean		showAbstract;
		final boolean		showAnnotation;
		final boolean		showBridge;
		final boolean		showEnum;
		final boolean		showFinal;
		final boolean		showInterface;
		final boolean		showMandated;
		final boolean		showNative;
		final boolean		showPrivate;
		final boolean		showProtected;
		final boolean		showPublic;
		final boolean		showStatic;
		final boolean		showStrictfp;
		final boolean		showSuper;
		final boolean		showSynchronized;
		final boolean		showSynthetic;
		final boolean		showTransient;
		final boolean		showVarArgs;
		final boolean		showVolatile;

		// No kind shows two flags that share a bit: super and synchronized are both 0x0020, bridge
		// and volatile both 0x0040, varargs and transient both 0x0080. The table below keeps each
		// pair in different kinds, so getFlags and setFlags give each bit one meaning per panel.
		switch ( kind )
		{
			case CLASSES:
				showAbstract = true;
				showAnnotation = true;
				showBridge = false;
				showEnum = true;
				showFinal = true;
				showInterface = true;
				showMandated = true;
				showNative = false;
				showPrivate = true;
				showProtected = true;
				showPublic = true;
				showStatic = true;
				showStrictfp = false;
				showSuper = true;
				showSynchronized = false;
				showSynthetic = true;
				showTransient = false;
				showVarArgs = false;
				showVolatile = false;
				break;

			case FIELDS:
				showAbstract = false;
				showAnnotation = false;
				showBridge = false;
				showEnum = true;
				showFinal = true;
				showInterface = false;
				showMandated = false;
				showNative = false;
				showPrivate = true;
				showProtected = true;
				showPublic = true;
				showStatic = true;
				showStrictfp = false;
				showSuper = false;
				showSynchronized = false;
				showSynthetic = true;
				showTransient = true;
				showVarArgs = false;
				showVolatile = true;
				break;

			case METHODS:
				showAbstract = true;
				showAnnotation = false;
				showBridge = true;
				showEnum = false;
				showFinal = true;
				showInterface = false;
				showMandated = false;
				showNative = true;
				showPrivate = true;
				showProtected = true;
				showPublic = true;
				showStatic = true;
				showStrictfp = true;
				showSuper = false;
				showSynchronized = true;
				showSynthetic = true;
				showTransient = false;
				showVarArgs = true;
				showVolatile = false;
				break;

			default:
				throw new IllegalStateException( "unsupported case: " + kind );
		}

		// Boxes are created only for the flags shown, in the same fixed order for every kind; a
		// flag left out of the table keeps a null field.
		mAbstract = showAbstract ? createFlagBox( "abstract" ) : null;
		mAnnotation = showAnnotation ? createFlagBox( "annotation" ) : null;
		mBridge = showBridge ? createFlagBox( "bridge" ) : null;
		mEnum = showEnum ? createFlagBox( "enum" ) : null;
		mFinal = showFinal ? createFlagBox( "final" ) : null;
		mInterface = showInterface ? createFlagBox( "interface" ) : null;
		mMandated = showMandated ? createFlagBox( "mandated" ) : null;
		mNative = showNative ? createFlagBox( "native" ) : null;
		mPrivate = showPrivate ? createFlagBox( "private" ) : null;
		mProtected = showProtected ? createFlagBox( "protected" ) : null;
		mPublic = showPublic ? createFlagBox( "public" ) : null;
		mStatic = showStatic ? createFlagBox( "static" ) : null;
		mStrictfp = showStrictfp ? createFlagBox( "strictfp" ) : null;
		mSuper = showSuper ? createFlagBox( "super" ) : null;
		mSynchronized = showSynchronized ? createFlagBox( "synchronized" ) : null;
		mSynthetic = showSynthetic ? createFlagBox( "synthetic" ) : null;
		mTransient = showTransient ? createFlagBox( "transient" ) : null;
		mVarArgs = showVarArgs ? createFlagBox( "varargs" ) : null;
		mVolatile = showVolatile ? createFlagBox( "volatile" ) : null;

		// layout controls...
		final Box	cols = Box.createVerticalBox();
		{
			// public, protected, private, static, final and synthetic are created for every kind,
			// so these two rows are added without null checks.
			final Box	row1 = Box.createHorizontalBox(), row2 = Box.createHorizontalBox();
			row1.add( mPublic );
			row1.add( mProtected );
			row1.add( mPrivate );
			row1.add( Box.createHorizontalGlue() );
			cols.add( row1 );

			row2.add( mStatic );
			row2.add( mFinal );
			row2.add( mSynthetic );
			row2.add( Box.createHorizontalGlue() );
			cols.add( row2 );
		}

		// add flags unique to classes...
		if ( kind == JavaAccessFlagsKind.CLASSES )
		{
			// Only CLASSES creates annotation, interface and super, so this row is built only for
			// that kind.
			final Box	row = Box.createHorizontalBox();
			row.add( mAnnotation );
			row.add( mInterface );
			row.add( mSuper );
			row.add( Box.createHorizontalGlue() );
			cols.add( row );
		}

		// add flags unique to methods...
		if ( kind == JavaAccessFlagsKind.METHODS )
		{
			// Method-only flags take two rows: bridge, native and varargs, then strictfp and
			// synchronized.
			final Box	row = Box.createHorizontalBox(), row2 = Box.createHorizontalBox();
			row.add( mBridge );
			row.add( mNative );
			row.add( mVarArgs );
			row.add( Box.createHorizontalGlue() );
			row2.add( mStrictfp );
			row2.add( mSynchronized );
			row2.add( Box.createHorizontalGlue() );
			cols.add( row );
			cols.add( row2 );
		}

		// add flags unique to fields...
		if ( kind == JavaAccessFlagsKind.FIELDS )
		{
			// Only FIELDS has transient and volatile.
			final Box	row = Box.createHorizontalBox();
			row.add( mTransient );
			row.add( mVolatile );
			row.add( Box.createHorizontalGlue() );
			cols.add( row );
		}

		// add flags at bottom...
		{
			// abstract, enum and mandated exist for some kinds only, so each is checked for null:
			// CLASSES puts all three here, FIELDS only enum, METHODS only abstract.
			final Box	lastRow = Box.createHorizontalBox();
			if ( mAbstract != null )
				lastRow.add( mAbstract );
			if ( mEnum != null )
				lastRow.add( mEnum );
			if ( mMandated != null )
				lastRow.add( mMandated );
			lastRow.add( Box.createHorizontalGlue() );
			cols.add( lastRow );
		}

		// and finally, fill out the panel border...
		add( cols );
		// The title text comes from the panel's resources under the key border.title.
		setBorder( new TitledBorder( getString( "border.title" ) ) );
	}

	/**
	 * Runs only when setEditable really changes the state. The base class starts editable and new
	 * boxes start enabled, so a panel never set read-only keeps every box enabled. Null checks
	 * skip the boxes this kind lacks.
	 */
	@Override
	protected void notifyEditableChanged( final boolean b )
	{
		super.notifyEditableChanged( b );

		if ( mAbstract != null )
			mAbstract.setEnabled( b );
		if ( mAnnotation != null )
			mAnnotation.setEnabled( b );
		if ( mBridge != null )
			mBridge.setEnabled( b );
		if ( mEnum != null )
			mEnum.setEnabled( b );
		if ( mFinal != null )
			mFinal.setEnabled( b );
		if ( mInterface != null )
			mInterface.setEnabled( b );
		if ( mMandated != null )
			mMandated.setEnabled( b );
		if ( mNative != null )
			mNative.setEnabled( b );
		if ( mPrivate != null )
			mPrivate.setEnabled( b );
		if ( mProtected != null )
			mProtected.setEnabled( b );
		if ( mPublic != null )
			mPublic.setEnabled( b );
		if ( mStatic != null )
			mStatic.setEnabled( b );
		if ( mStrictfp != null )
			mStrictfp.setEnabled( b );
		if ( mSuper != null )
			mSuper.setEnabled( b );
		if ( mSynchronized != null )
			mSynchronized.setEnabled( b );
		if ( mSynthetic != null )
			mSynthetic.setEnabled( b );
		if ( mTransient != null )
			mTransient.setEnabled( b );
		if ( mVarArgs != null )
			mVarArgs.setEnabled( b );
		if ( mVolatile != null )
			mVolatile.setEnabled( b );
	}

	/**
	 * Builds the flag word from the boxes that are present and ticked; missing boxes add nothing.
	 * Example: public, static and final ticked gives 0x0001 | 0x0008 | 0x0010 = 0x0019, and
	 * nothing ticked gives 0.
	 */
	public final int getFlags()
	{
		int		rc = 0;

		if ( mAbstract != null && mAbstract.isSelected() )
			rc |= Const.ACC_ABSTRACT;
		if ( mAnnotation != null && mAnnotation.isSelected() )
			rc |= Const.ACC_ANNOTATION;
		if ( mBridge != null && mBridge.isSelected() )
			rc |= Const.ACC_BRIDGE;
		if ( mEnum != null && mEnum.isSelected() )
			rc |= Const.ACC_ENUM;
		if ( mFinal != null && mFinal.isSelected() )
			rc |= Const.ACC_FINAL;
		if ( mInterface != null && mInterface.isSelected() )
			rc |= Const.ACC_INTERFACE;
		// ACC_MANDATED is a negative short: besides bit 15 it sets every bit above the low 16, so
		// the result is negative when mandated is ticked.
		if ( mMandated != null && mMandated.isSelected() )
			rc |= Const.ACC_MANDATED;
		if ( mNative != null && mNative.isSelected() )
			rc |= Const.ACC_NATIVE;
		if ( mPrivate != null && mPrivate.isSelected() )
			rc |= Const.ACC_PRIVATE;
		if ( mProtected != null && mProtected.isSelected() )
			rc |= Const.ACC_PROTECTED;
		if ( mPublic != null && mPublic.isSelected() )
			rc |= Const.ACC_PUBLIC;
		if ( mStatic != null && mStatic.isSelected() )
			rc |= Const.ACC_STATIC;
		if ( mStrictfp != null && mStrictfp.isSelected() )
			rc |= Const.ACC_STRICT;
		if ( mSuper != null && mSuper.isSelected() )
			rc |= Const.ACC_SUPER;
		if ( mSynchronized != null && mSynchronized.isSelected() )
			rc |= Const.ACC_SYNCHRONIZED;
		if ( mSynthetic != null && mSynthetic.isSelected() )
			rc |= Const.ACC_SYNTHETIC;
		if ( mTransient != null && mTransient.isSelected() )
			rc |= Const.ACC_TRANSIENT;
		if ( mVarArgs != null && mVarArgs.isSelected() )
			rc |= Const.ACC_VARARGS;
		if ( mVolatile != null && mVolatile.isSelected() )
			rc |= Const.ACC_VOLATILE;

		return rc;
	}

	/**
	 * Sets every present box from its mask, which also unticks boxes whose bit is clear. The flags
	 * value is not stored, so bits with no box on this panel are dropped and getFlags cannot
	 * return them. Example: for 0x0021, a FIELDS panel has no super or synchronized box for the
	 * 0x0020 bit. Each box whose state changes fires its property change.
	 */
	public final void setFlags( final int flags )
	{
		if ( mAbstract != null )
			mAbstract.setSelected( FlagTool.isSet( flags, Const.ACC_ABSTRACT ) );
		if ( mAnnotation != null )
			mAnnotation.setSelected( FlagTool.isSet( flags, Const.ACC_ANNOTATION ) );
		if ( mBridge != null )
			mBridge.setSelected( FlagTool.isSet( flags, Const.ACC_BRIDGE ) );
		if ( mEnum != null )
			mEnum.setSelected( FlagTool.isSet( flags, Const.ACC_ENUM ) );
		if ( mFinal != null )
			mFinal.setSelected( FlagTool.isSet( flags, Const.ACC_FINAL ) );
		if ( mInterface != null )
			mInterface.setSelected( FlagTool.isSet( flags, Const.ACC_INTERFACE ) );
		// ACC_MANDATED widens to a mask of all bits above the low 16 as well as bit 15, so whether
		// mandated shows as ticked depends on how FlagTool.isSet treats a multi-bit mask.
		if ( mMandated != null )
			mMandated.setSelected( FlagTool.isSet( flags, Const.ACC_MANDATED ) );
		if ( mNative != null )
			mNative.setSelected( FlagTool.isSet( flags, Const.ACC_NATIVE ) );
		if ( mPrivate != null )
			mPrivate.setSelected( FlagTool.isSet( flags, Const.ACC_PRIVATE ) );
		if ( mProtected != null )
			mProtected.setSelected( FlagTool.isSet( flags, Const.ACC_PROTECTED ) );
		if ( mPublic != null )
			mPublic.setSelected( FlagTool.isSet( flags, Const.ACC_PUBLIC ) );
		if ( mStatic != null )
			mStatic.setSelected( FlagTool.isSet( flags, Const.ACC_STATIC ) );
		if ( mStrictfp != null )
			mStrictfp.setSelected( FlagTool.isSet( flags, Const.ACC_STRICT ) );
		if ( mSuper != null )
			mSuper.setSelected( FlagTool.isSet( flags, Const.ACC_SUPER ) );
		if ( mSynchronized != null )
			mSynchronized.setSelected( FlagTool.isSet( flags, Const.ACC_SYNCHRONIZED ) );
		if ( mSynthetic != null )
			mSynthetic.setSelected( FlagTool.isSet( flags, Const.ACC_SYNTHETIC ) );
		if ( mTransient != null )
			mTransient.setSelected( FlagTool.isSet( flags, Const.ACC_TRANSIENT ) );
		if ( mVarArgs != null )
			mVarArgs.setSelected( FlagTool.isSet( flags, Const.ACC_VARARGS ) );
		if ( mVolatile != null )
			mVolatile.setSelected( FlagTool.isSet( flags, Const.ACC_VOLATILE ) );
	}

}
