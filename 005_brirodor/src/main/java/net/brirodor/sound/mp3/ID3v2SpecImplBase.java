package net.brirodor.sound.mp3;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import net.brirodor.util.ASCIITool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReadOnlyMap;
import net.brirodor.util.ReadOnlySet;
import net.brirodor.util.ShieldableLinkedHashMap;

/**
 * Base implementation for class implementing the {@link ID3v2Spec} interface.
 */
public abstract class ID3v2SpecImplBase implements ID3v2Spec
{
   private static final Logger log = Logger.getLogger(ID3v2SpecImplBase.class);

   /** The major version number. */
   private final int majorVersion;

   /** The length of each frame id, in bytes. */
   private final int frameIdLength;

   /** The length of each frame header, in bytes. */
   private final int frameHeaderLength;

   /**
    * Constructor initializing everything.
    * @param nMajorVersion
    *    the major version number associated with the spec to implement.
    * @param nFrameLength
    *    how long frame ids are for this spec.
    * @param nFrameHeaderLength
    *    how long frame headers are for this spec, in total.
    */
   protected ID3v2SpecImplBase(final int nMajorVersion, final int nFrameLength, final int nFrameHeaderLength)
   {
      majorVersion = nMajorVersion;
      frameIdLength = nFrameLength;
      frameHeaderLength = nFrameHeaderLength;
   }

   @Override
   public final int getMajorVersion()
   {
      return majorVersion;
   }

   @Override
   public final int getFrameIdLength()
   {
      return frameIdLength;
   }

   @Override
   public final int getFrameHeaderLength()
   {
      return frameHeaderLength;
   }

   @Override
   public final boolean isValidFrameId(final String sFrameId)
   {
      // A null id, an id of the wrong length, or one with a character outside ASCII letters and
      // digits is never valid, so a valid id can be used directly as a table key.
      return (sFrameId != null) && (sFrameId.length() == frameIdLength) && ASCIITool.isAlphaNumeric(sFrameId);
   }

   @Override
   public final boolean isDeclaredFrameId(final String sFrameId)
   {
      // The validity check runs first, so the declared set is never queried with null or a
      // malformed id.
      return isValidFrameId(sFrameId) && getDeclaredFrameIds().contains(sFrameId);
   }

   /**
    * Returns the set of all frame ids declared on the given spec version.
    * <p>
    * Do not blindly assume a frame id is really appropriate for frame creation only because it is listed here.
    */
   protected abstract ReadOnlySet<String> getDeclaredFrameIds();

   @Override
   public final ID3v2FrameMeaning getMeaningOf(final String sFrameId)
   {
      // Ids with no entry fall back to UNKNOWN rather than null, so callers can switch on the
      // result without a null check.
      final ID3v2FrameMeaning meaning = getFrameMeanings().get(sFrameId);
      return (meaning != null) ? meaning : ID3v2FrameMeaning.UNKNOWN;
   }

   @Override
   public final String getFrameIdFor(final ID3v2FrameMeaning meaning)
   {
      // Returns null when this spec declares no id for the meaning; createHeaderFor(meaning) turns
      // that null into an exception.
      return getFrameMeaningToIdMap().get(meaning);
   }

   /**
    * Puts a new mapping into the given map, verifying that there is no previous mapping for the given key.
    * @param map
    *    the map to fill.
    * @param key
    *    the mapping key.
    * @param value
    *    the mapping target value.
    */
   protected static <K, V> void put(final Map<K, V> map, final K key, final V value)
   {
      // Checking before putting makes a duplicate key in a table definition fail loudly instead of
      // silently replacing the first value; the message names both values.
      if (map.containsKey(key))
         throw new IllegalArgumentException("double map entry for key '" + key+"' to values '" +
                                            value + "' and '" + map.get(key) + "'");
      map.put(key, value);
   }

   /**
    * Puts a new mapping into the given map, verifying that there is no previous mapping for the given key.
    * <p>
    * The map is not modified if the key is already in use.
    * @param map
    *    the map to fill.
    * @param key
    *    the mapping key.
    * @param value
    *    the mapping target value.
    */
   protected static <K, V> void put(final ShieldableLinkedHashMap<K, V> map, final K key, final V value)
   {
      // The same duplicate check, kept as a separate overload for the shieldable map type.
      if (map.containsKey(key))
         throw new IllegalArgumentException("double map entry for key '" + key+"' to values '" +
                                            value + "' and '" + map.get(key) + "'");
      map.put(key, value);
   }

   /**
    * Returns the frame id -> meaning mapping table for this spec.
    */
   protected abstract ReadOnlyMap<String, ID3v2FrameMeaning> getFrameMeanings();

   /**
    * Returns the meaning -> frame id mapping table for this spec.
    */
   protected abstract ReadOnlyMap<ID3v2FrameMeaning, String> getFrameMeaningToIdMap();

   @Override
   public abstract Class<? extends ID3v2Frame> getClassForFrameId(final String sFrameId);

   @SuppressWarnings({"rawtypes", "unchecked"})
   @Override
   public final ID3v2Frame createFrame(final ID3v2FrameHeader header)
   {
      // Get the implementation class for the frame.
      final Class<? extends ID3v2Frame> frameClass = getClassForFrameId(header.getFrameId());
      // A null class means no implementation is registered for this id, and the method returns
      // null without logging.
      if (frameClass != null)
      {
         // Grab the constructor that takes the header as a parameter.
         try
         {
            // Frame classes need a public constructor taking exactly one header argument; any
            // other signature ends in NoSuchMethodException below.
            final Constructor<?> constructor
               = frameClass.getConstructor(new Class[] {ID3v2FrameHeader.class});
            if (constructor == null)
               return null;
            return (ID3v2Frame) constructor.newInstance(new Object[] {header});
         }
         catch (final NoSuchMethodException e)
         {
            // Every reflection failure is logged and turned into a null result, so a broken frame
            // class never makes frame creation throw.
            log.warn(
                  "class " + frameClass.getName()
                  + " has no constructor with a single argument of type " + ID3v2FrameHeader.class.getName()
                  + " => cannot instantiate new frame",
                  e);
            return null;
         }
         catch (final InstantiationException e)
         {
            log.warn(
                  "error instantiating class " + frameClass.getName() + " => cannot instantiate new frame",
                  e);
            return null;
         }
         catch (final IllegalAccessException e)
         {
            log.warn(
                  "no access to class " + frameClass.getName() + " => cannot instantiate new frame",
                  e);
            return null;
         }
         catch (final InvocationTargetException e)
         {
            // This wraps an exception thrown inside the frame constructor itself, for example one
            // that rejects the header.
            log.warn(
                  "instantiating frame of type " + frameClass.getName() + "failed"
                  + " => cannot instantiate new frame",
                  e);
            return null;
         }
      }
      return null;

   }

   @Override
   public final ID3v2FrameHeader createHeaderFor(final String sFrameId)
   {
      return new ID3v2FrameHeader(this, sFrameId);
   }

   @Override
   public final ID3v2FrameHeader createHeaderFor(final ID3v2FrameMeaning meaning)
   {
      final String sFrameId = getFrameIdFor(meaning);
      // A meaning with no id in this spec is a caller error, so it throws instead of building a
      // header with a null id.
      if (sFrameId == null)
         throw new IllegalArgumentException("cannot determine frame id for " + meaning);
      return new ID3v2FrameHeader(this, sFrameId);
   }

   @Override
   public final String toString()
   {
      // For major version 3 this prints "ID3v2.3".
      return "ID3v2." + majorVersion;
   }
}
