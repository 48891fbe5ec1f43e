/*
 * Replacement CDDB server (CDDBP text protocol, levels 1-6) for tests and runs by hand: answers on a TCP port of
 * 127.0.0.1 from a folder of xmcd entries laid out as <folder>/<category>/<disc id> (the layout CddbCache writes).
 * It computes disc ids, looks entries up for "cddb query" and serves them for "cddb read"; it is read-only.
 * Start: java -cp target/test-classes:target/brirodor.jar:target/lib/* net.brirodor.stubs.cddb.CddbServer FOLDER [port]
 * (default port 8880); new net.brirodor.sound.cddb.CddbProtocolHandler("127.0.0.1", port) talks to it.
 */
package net.brirodor.stubs.cddb;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brirodor.sound.cddb.CddbEntry;
import net.brirodor.sound.cddb.CddbFingerprint;

/**
 * CDDB server on 127.0.0.1 that answers each connection in a daemon thread from a folder of xmcd entries.
 */
public final class CddbServer implements Closeable
{
   /** Port used by main without a port argument. */
   public static final int DEFAULT_PORT = 8880;
   /** Highest protocol level understood. */
   private static final int MAX_LEVEL = 6;
   /** Commands listed by help. */
   private static final String[] COMMANDS =
   {
      "cddb hello <user> <host> <client> <version>", "cddb query <discid> <ntrks> <off1> ... <offn> <nsecs>",
      "cddb read <categ> <discid>", "cddb lscat", "discid <ntrks> <off1> ... <offn> <nsecs>", "help [command]",
      "motd", "proto [level]", "sites", "stat", "ver", "quit"
   };

   private final File folder;
   private final ServerSocket serverSocket;

   /**
    * Binds pPort on 127.0.0.1 (0: any free port) and starts answering from the entries in pFolder.
    */
   public CddbServer(File pFolder, int pPort) throws IOException
   {
      folder = pFolder;
      serverSocket = new ServerSocket();
      serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort));
      final Thread lThread = new Thread(this::accept, "CDDB server " + getPort());
      lThread.setDaemon(true);
      lThread.start();
   }

   /**
    * Returns the bound TCP port.
    */
   public int getPort()
   {
      return serverSocket.getLocalPort();
   }

   /**
    * Stops accepting connections.
    */
   @Override
   public void close() throws IOException
   {
      serverSocket.close();
   }

   /**
    * Starts a server: FOLDER [port]; runs until the process ends.
    */
   public static void main(String[] pArgs) throws Exception
   {
      if (pArgs.length < 1)
      {
         System.err.println("usage: CddbServer FOLDER [port]");
         System.exit(2);
      }
      final CddbServer lServer =
         new CddbServer(new File(pArgs[0]), pArgs.length > 1 ? Integer.parseInt(pArgs[1]) : DEFAULT_PORT);
      System.out.println("CDDB server on 127.0.0.1:" + lServer.getPort() + " serving " + pArgs[0]);
      Thread.currentThread().join();
   }

   /** Accepts connections until the socket is closed. */
   private void accept()
   {
      while (!serverSocket.isClosed())
      {
         try
         {
            final Socket lSocket = serverSocket.accept();
            final Thread lThread = new Thread(() -> serve(lSocket), "CDDB session");
            lThread.setDaemon(true);
            lThread.start();
         }
         catch (IOException e)
         {
            // socket closed: end
         }
      }
   }

   /** Runs one session: greeting, then one reply per command line until quit. */
   private void serve(Socket pSocket)
   {
      try (Socket lSocket = pSocket;
         BufferedReader lIn = new BufferedReader(new InputStreamReader(lSocket.getInputStream(), StandardCharsets.UTF_8));
         BufferedWriter lOut = new BufferedWriter(new OutputStreamWriter(lSocket.getOutputStream(), StandardCharsets.UTF_8)))
      {
         final Session lSession = new Session();
         reply(lOut, List.of("201 127.0.0.1 CDDBP server stand-in ready, read only"));
         String lLine;
         while ((lLine = lIn.readLine()) != null)
         {
            final List<String> lReply = lSession.answer(lLine.trim());
            reply(lOut, lReply);
            if (lReply.get(0).startsWith("230"))
            {
               break;
            }
         }
      }
      catch (IOException e)
      {
         // connection lost: end of session
      }
   }

   /** Writes the reply lines with CRLF. */
   private static void reply(BufferedWriter pOut, List<String> pLines) throws IOException
   {
      for (String lLine : pLines)
      {
         pOut.write(lLine);
         pOut.write("\r\n");
      }
      pOut.flush();
   }

   /** State of one connection. */
   private final class Session
   {
      private boolean shaken;
      /**
       * The level only shows in proto and stat: replies are always UTF-8 in one format, whereas a
       * real CDDBP server uses UTF-8 only from level 6.
       */
      private int level = 1;

      /** Answers one command line. */
      List<String> answer(String pLine)
      {
         final String[] lWords = pLine.isEmpty() ? new String[0] : pLine.split("\\s+");
         final String lCommand = lWords.length == 0 ? "" : lWords[0].toLowerCase();
         final String lSub = lWords.length > 1 ? lWords[1].toLowerCase() : "";
         try
         {
            switch (lCommand)
            {
               case "cddb":
                  switch (lSub)
                  {
                     case "hello":
                        if (lWords.length < 6)
                        {
                           return List.of("431 Handshake not successful, closing connection.");
                        }
                        if (shaken)
                        {
                           return List.of("402 Already shook hands.");
                        }
                        shaken = true;
                        return List.of("200 Hello and welcome " + lWords[2] + "@" + lWords[3] + " running " + lWords[4]
                           + " " + lWords[5] + ".");
                     case "query":
                        return shaken ? query(lWords) : List.of("409 No handshake.");
                     case "read":
                        return shaken ? read(lWords) : List.of("409 No handshake.");
                     case "lscat":
                        return listing("210 OK, category list follows (until terminating `.')", categories());
                     default:
                        // cddb write and other subcommands get 500 here; a real CDDBP server
                        // accepts submissions.
                        return List.of("500 Unrecognized command.");
                  }
               case "discid":
                  return List.of("200 Disc ID is " + fingerprint(lWords, 1).getDiscId());
               case "proto":
                  return proto(lWords);
               case "stat":
                  return listing("210 OK, status information follows (until terminating `.')", List.of(
                     "Server status:", "    current proto: " + level, "    max proto: " + MAX_LEVEL,
                     "    categories: " + categories().size(), "    entries: " + entryCount()));
               case "ver":
                  return List.of("200 brirodor CDDB stand-in v1.0 Copyright (c) brirodor stubs.");
               case "help":
                  return help(lWords);
               case "motd":
                  final File lMotd = new File(folder, "motd");
                  if (!lMotd.isFile())
                  {
                     return List.of("401 No message of the day available.");
                  }
                  return listing("210 Last modified: " + new java.util.Date(lMotd.lastModified()) + " MOTD follows",
                     Files.readAllLines(lMotd.toPath(), StandardCharsets.UTF_8));
               case "sites":
                  return listing("210 OK, site information follows (until terminating `.')",
                     List.of("127.0.0.1 cddbp " + getPort() + " - N000.00 W000.00 Local stand-in"));
               case "quit":
                  return List.of("230 127.0.0.1 Closing connection. Goodbye.");
               default:
                  return List.of("500 Unrecognized command.");
            }
         }
         catch (RuntimeException | IOException | net.brirodor.sound.cddb.CddbException e)
         {
            return List.of("500 Command syntax error: " + e.getMessage());
         }
      }

      /** proto: shows or sets the protocol level. */
      private List<String> proto(String[] pWords)
      {
         if (pWords.length < 2)
         {
            return List.of("200 CDDB protocol level: current " + level + ", supported " + MAX_LEVEL);
         }
         final int lLevel = Integer.parseInt(pWords[1]);
         if (lLevel < 1 || lLevel > MAX_LEVEL)
         {
            return List.of("501 Illegal protocol level.");
         }
         if (lLevel == level)
         {
            return List.of("502 Protocol level already " + level + ".");
         }
         level = lLevel;
         return List.of("201 OK, CDDB protocol level now: " + level);
      }

      /** help [command]: the command list or the matching lines. */
      private List<String> help(String[] pWords)
      {
         if (pWords.length < 2)
         {
            return listing("210 OK, help information follows (until terminating `.')", Arrays.asList(COMMANDS));
         }
         final String lTopic = String.join(" ", Arrays.copyOfRange(pWords, 1, pWords.length)).toLowerCase();
         final List<String> lLines = new ArrayList<>();
         for (String lCommand : COMMANDS)
         {
            if (lCommand.startsWith(lTopic))
            {
               lLines.add(lCommand);
            }
         }
         if (lLines.isEmpty())
         {
            return List.of("401 No help information available.");
         }
         return listing("210 OK, help information follows (until terminating `.')", lLines);
      }

      /** cddb query: the entries stored under the disc id of the given table of contents. */
      private List<String> query(String[] pWords) throws IOException, net.brirodor.sound.cddb.CddbException
      {
         final String lDiscId = pWords[2].toLowerCase();
         // The offsets and length are only checked for syntax; matches come from the disc id
         // alone, so unlike a real server no close match with another id is ever offered.
         fingerprint(pWords, 3);
         final List<String> lMatches = new ArrayList<>();
         for (String lCategory : categories())
         {
            final File lFile = new File(new File(folder, lCategory), lDiscId);
            if (lFile.isFile())
            {
               final CddbEntry lEntry = new CddbEntry(lCategory, readText(lFile));
               lMatches.add(lCategory + " " + lDiscId + " " + lEntry.getDiscArtist() + " / " + lEntry.getDiscTitle());
            }
         }
         if (lMatches.isEmpty())
         {
            return List.of("202 No match found.");
         }
         if (lMatches.size() == 1)
         {
            return List.of("200 " + lMatches.get(0));
         }
         return listing("211 Found inexact matches, list follows (until terminating `.')", lMatches);
      }

      /** cddb read: the stored entry text. */
      private List<String> read(String[] pWords) throws IOException
      {
         final File lFile = new File(new File(folder, pWords[2]), pWords[3].toLowerCase());
         if (pWords[2].contains("/") || pWords[2].contains("..") || !lFile.isFile())
         {
            return List.of("401 Specified CDDB entry not found.");
         }
         final List<String> lLines = new ArrayList<>();
         for (String lLine : readText(lFile).split("\r?\n"))
         {
            lLines.add(lLine);
         }
         return listing("210 " + pWords[2] + " " + pWords[3] + " CD database entry follows (until terminating `.')",
            lLines);
      }
   }

   /** Builds the disc fingerprint of "ntrks off1 ... offn nsecs" starting at word pFirst. */
   private static CddbFingerprint fingerprint(String[] pWords, int pFirst) throws net.brirodor.sound.cddb.CddbException
   {
      final int lCount = Integer.parseInt(pWords[pFirst]);
      if (pWords.length != pFirst + lCount + 2)
      {
         throw new IllegalArgumentException("expected " + lCount + " offsets and the length");
      }
      final int[] lOffsets = new int[lCount];
      for (int i = 0; i < lCount; i++)
      {
         lOffsets[i] = Integer.parseInt(pWords[pFirst + 1 + i]);
      }
      return new CddbFingerprint(lOffsets, Integer.parseInt(pWords[pFirst + lCount + 1]));
   }

   /** A multi-line reply: status line, lines (a leading "." doubled) and the closing ".". */
   private static List<String> listing(String pStatus, List<String> pLines)
   {
      final List<String> lReply = new ArrayList<>();
      lReply.add(pStatus);
      for (String lLine : pLines)
      {
         lReply.add(lLine.startsWith(".") ? "." + lLine : lLine);
      }
      lReply.add(".");
      return lReply;
   }

   /** Names of the category folders, sorted. */
   private List<String> categories()
   {
      final List<String> lNames = new ArrayList<>();
      final File[] lFiles = folder.listFiles(File::isDirectory);
      if (lFiles != null)
      {
         for (File lFile : lFiles)
         {
            lNames.add(lFile.getName());
         }
      }
      lNames.sort(null);
      return lNames;
   }

   /** Number of entries in all categories. */
   private int entryCount()
   {
      int lCount = 0;
      for (String lCategory : categories())
      {
         final String[] lNames = new File(folder, lCategory).list();
         lCount += lNames == null ? 0 : lNames.length;
      }
      return lCount;
   }

   /** Text of an entry file (UTF-8). */
   private static String readText(File pFile) throws IOException
   {
      return Files.readString(pFile.toPath(), StandardCharsets.UTF_8);
   }
}
