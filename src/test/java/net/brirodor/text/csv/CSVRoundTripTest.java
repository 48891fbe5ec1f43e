package net.brirodor.text.csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * Writes records with the CSV writer and reads them back with the same settings.
 */
public class CSVRoundTripTest
{
   private static final String[] TRICKY = {"plain", "with,comma", "say \"hi\"", "two\nlines", "back\\slash", ""};

   private static String write(CSVWriterBuilder pFormat, String[]... pLines) throws Exception
   {
      final StringWriter out = new StringWriter();
      final CSVWriter csv = pFormat.build(out);
      for (String[] line : pLines)
      {
         csv.writeNext(line);
      }
      csv.flush();
      return out.toString();
   }

   private static void assertReadsBack(String pText, CSVParserBuilder pParser, int pStartLine, String[]... pLines)
         throws Exception
   {
      final CSVReaderBuilder reader = new CSVReaderBuilder();
      reader.setStartLine(pStartLine);
      final CSVReader csv = reader.withParser(pParser.build()).build(new StringReader(pText));
      for (String[] line : pLines)
      {
         assertArrayEquals(line, csv.readNext());
      }
      assertNull(csv.readNext());
   }

   @Test
   public void quotesOnlyWhereNeededWithBackslashEscape() throws Exception
   {
      final CSVWriterBuilder format = new CSVWriterBuilder().withQuoteAllValuesByDefault(false);
      format.setLineEnding("\r\n");
      final String text = write(format, new String[] {"a", "b"}, TRICKY);
      assertEquals("a,b\r\nplain,\"with,comma\",\"say \\\"hi\\\"\",\"two\nlines\",\"back\\\\slash\",\r\n", text);
      assertReadsBack(text, new CSVParserBuilder(), 0, new String[] {"a", "b"}, TRICKY);
      assertReadsBack(text, new CSVParserBuilder(), 1, TRICKY);
   }

   @Test
   public void quoteAllWithDoubledQuotesAndSemicolon() throws Exception
   {
      final CSVWriterBuilder format = new CSVWriterBuilder().withSeparator(';').withEscapeChar('"');
      final String text = write(format, new String[] {"x;y", "q\"q", null});
      assertEquals("\"x;y\";\"q\"\"q\";\n", text);
      final CSVParserBuilder parser = new CSVParserBuilder().withSeparator(';');
      parser.setEscapeChar('"');
      assertReadsBack(text, parser, 0, new String[] {"x;y", "q\"q", ""});
      assertReadsBack(write(new CSVWriterBuilder(format).withSeparator(','), TRICKY), new CSVParserBuilder(parser).withSeparator(','), 0, TRICKY);
   }

   @Test
   public void noQuoteCharSplitsAtEverySeparator() throws Exception
   {
      final CSVParserBuilder parser = new CSVParserBuilder().withSeparator('\t');
      parser.setQuoteChar((char) 0);
      assertReadsBack("\"a\"\tb c\n", parser, 0, new String[] {"\"a\"", "b c"});
   }
}
