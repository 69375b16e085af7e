/*
 * Runs the remote-presentation client end to end: with nothing listening on loopback its calls
 * fail, then the presentation PC stub is started as a child JVM serving a temporary folder, and
 * each client call is checked against the line the stub prints. The stub's output is read strictly
 * in order, so each readLine consumes exactly one report.
 */
package kr.ac.valvatro.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The remote-presentation client against the presentation-PC stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class RPMessageHandlerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void presentationPcReceivesEveryCommand() throws Exception {
    RPMessageHandler rp = RPMessageHandler.getInstance();
    rp.setIp("127.0.0.1");
    // This runs before the stub is started, so nothing accepts the connection and each call
    // reports failure as null or false.
    assertNull(rp.getFileList());
    assertFalse(rp.execFile("week1.pptx"));
    assertFalse(rp.next());

    new File(folder.getRoot(), "week1.pptx").createNewFile();
    new File(folder.getRoot(), "R&D review.ppt").createNewFile();
    // The JDK's java launcher runs the single source file directly; the relative path means the
    // test must run from the project root.
    Process pc = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/presentation-pc/PresentationPc.java",
        folder.getRoot().getPath()).redirectErrorStream(true).start();
    BufferedReader said = new BufferedReader(new InputStreamReader(pc.getInputStream(), "UTF-8"));
    try {
      // This blocks until the stub has bound its socket, so the client's first connection is not
      // refused.
      assertTrue(said.readLine().startsWith("listening on"));
      List<Map<String, String>> files = rp.getFileList();
      assertEquals(2, files.size());
      // The stub sorts the names, and 'R' sorts before 'w'; the ampersand checks that the escaped
      // name comes back whole.
      assertEquals("R&D review.ppt", files.get(0).get("FILENM"));
      assertEquals("week1.pptx", files.get(1).get("FILENM"));
      // This consumes the stub's file-list report so that the next read matches the open command.
      said.readLine();

      assertTrue(rp.execFile("R&D review.ppt"));
      assertEquals("opening R&D review.ppt", said.readLine());
      assertTrue(rp.showPresentationView());
      assertEquals("slide show of R&D review.ppt started, slide 1", said.readLine());
      assertTrue(rp.next());
      assertEquals("next, slide 2", said.readLine());
      assertTrue(rp.prev());
      assertEquals("previous, slide 1", said.readLine());
      assertTrue(rp.exitPresentationView());
      assertEquals("slide show ended at slide 1", said.readLine());
    } finally {
      pc.destroy();
    }
  }
}
