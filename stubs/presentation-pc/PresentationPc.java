/*
 * Stand-in for the presentation PC that RPMessageHandler talks to (a Windows program that can't be
 * had here). It takes one XML message per TCP connection, up to </ROOT>, on loopback only:
 *   reload               answers with one FILENM per file in the folder, then closes
 *   exe (FILENM)         opens that file of the folder
 *   ptfull ptpre ptnxt ptesc   starts the slide show, goes back, goes on, ends it
 * Run: java stubs/presentation-pc/PresentationPc.java <folder of presentation files> [port]
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PresentationPc {
  private final File folder;
  private String openFile;
  private int slide;

  PresentationPc(File folder) {
    this.folder = folder;
  }

  public static void main(String[] args) throws Exception {
    File folder = new File(args[0]);
    int port = args.length > 1 ? Integer.parseInt(args[1]) : 5583;
    PresentationPc pc = new PresentationPc(folder);
    try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
      System.out.println("listening on " + server.getLocalSocketAddress() + ", folder " + folder.getAbsolutePath());
      while (true) {
        try (Socket socket = server.accept()) {
          pc.handle(socket);
        } catch (Exception e) {
          System.out.println("bad message: " + e);
        }
      }
    }
  }

  private static String readMessage(InputStream in) throws Exception {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    int b;
    while ((b = in.read()) != -1) {
      buffer.write(b);
      if (buffer.toString("UTF-8").endsWith("</ROOT>")) {
        break;
      }
    }
    return buffer.toString("UTF-8");
  }

  private void handle(Socket socket) throws Exception {
    String message = readMessage(socket.getInputStream());
    Element data = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(message))).getElementsByTagName("DATA").item(0);
    String type = data.getAttribute("TYPE");
    NodeList names = data.getElementsByTagName("FILENM");
    String fileName = names.getLength() > 0 ? names.item(0).getTextContent() : null;

    switch (type) {
      case "reload":
        StringBuilder reply = new StringBuilder("<ROOT TOTAL=\"1\" MSG=\"\"><DATA TYPE=\"reload\">");
        for (String name : fileNames()) {
          reply.append("<FILENM>").append(escape(name)).append("</FILENM>");
        }
        reply.append("</DATA></ROOT>");
        OutputStream out = socket.getOutputStream();
        out.write(reply.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
        System.out.println("sent the file list of " + fileNames().length + " files");
        break;
      case "exe":
        if (fileName != null && Arrays.asList(fileNames()).contains(fileName)) {
          openFile = fileName;
          slide = 0;
          System.out.println("opening " + fileName);
        } else {
          System.out.println("no such file in the folder: " + fileName);
        }
        break;
      case "ptfull":
        slide = 1;
        System.out.println("slide show of " + openFile + " started, slide " + slide);
        break;
      case "ptpre":
        slide = Math.max(1, slide - 1);
        System.out.println("previous, slide " + slide);
        break;
      case "ptnxt":
        slide++;
        System.out.println("next, slide " + slide);
        break;
      case "ptesc":
        System.out.println("slide show ended at slide " + slide);
        slide = 0;
        break;
      default:
        System.out.println("unknown message type: " + type);
    }
  }

  private String[] fileNames() {
    String[] names = folder.list((dir, name) -> new File(dir, name).isFile());
    if (names == null) {
      return new String[0];
    }
    Arrays.sort(names);
    return names;
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
