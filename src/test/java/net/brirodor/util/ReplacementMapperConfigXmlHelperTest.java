package net.brirodor.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests that the helper's mappers see the user's stored variables.
 */
public class ReplacementMapperConfigXmlHelperTest
{
   @Rule
   public TemporaryFolder mHome = new TemporaryFolder();

   @Test
   public void updateMapperAddsStoredVariables()
         throws IOException, ReplacementException
   {
      File       lFolder = mHome.newFolder(".brirodor");
      Properties lStored = new Properties();

      lStored.setProperty("TileRoot", "/data/tiles");
      try (OutputStream lOut = new FileOutputStream(new File(lFolder, "variables.properties")))
      {
         lStored.store(lOut, null);
      }

      String lOldHome = System.getProperty("user.home");

      System.setProperty("user.home", mHome.getRoot().getPath());
      try
      {
         ReplacementMapper lMapper = ReplacementMapperConfigXmlHelper.setupMapper();

         ReplacementMapperConfigXmlHelper.updateMapper(lMapper);
         lMapper.setVariable("Provider", "OpenStreetMap");
         assertEquals("/data/tiles/OpenStreetMap", lMapper.fill("${TileRoot}/${Provider}"));
      }
      finally
      {
         System.setProperty("user.home", lOldHome);
      }
   }
}
