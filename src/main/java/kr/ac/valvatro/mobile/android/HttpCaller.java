package kr.ac.valvatro.mobile.android;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * This class provides several methods to do http event handling.
 */
public class HttpCaller {

  static {
    // Runs once when the class loads. Builds a trust store holding only the certificate from
    // load-der.crt and installs it as the default socket factory for every HttpsURLConnection in
    // the process. If any step throws, the stack trace is printed and the platform default stays.
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      // A relative path, resolved against the process working directory.
      InputStream caInput = new BufferedInputStream(new FileInputStream("load-der.crt"));
      Certificate ca;
      try {
        ca = cf.generateCertificate(caInput);
        System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
      } finally {
        caInput.close();
      }

      // Create a KeyStore containing our trusted CAs
      String keyStoreType = KeyStore.getDefaultType();
      KeyStore keyStore = KeyStore.getInstance(keyStoreType);
      // load(null, null) creates an empty store. It must come before setCertificateEntry, which
      // throws on an uninitialized store.
      keyStore.load(null, null);
      keyStore.setCertificateEntry("ca", ca);

      // Create a TrustManager that trusts the CAs in our KeyStore
      String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
      tmf.init(keyStore);

      // Create an SSLContext that uses our TrustManager
      SSLContext context = SSLContext.getInstance("TLS");
      // Null key managers send no client certificate; null randomness uses the default source.
      context.init(null, tmf.getTrustManagers(), null);

      HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (KeyManagementException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * To create HttpURLConnection object and return it
   * 
   * @param urlString - a url string to get connection
   * @return HttpURLConnection url HttpURLConnection object, or null on failure
   */
  protected static final HttpURLConnection connect(String urlString) {
    // Returns null when the URL is malformed or opening fails. No request is sent until the
    // response is read.
    HttpURLConnection urlConnection = null;
    try {
      urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
      urlConnection.addRequestProperty("User-Agent", "YeungJin Mobile Application");
    } catch (Exception ex) {
      Log.d("YJC", "httpC> catch Exception : HttpURLConnection connect(" + urlString + ")");
      ex.printStackTrace();
      urlConnection = null;
    }
    return urlConnection;
  }

  /**
   * Downloads the given url into a local file, replacing any existing file.
   * 
   * @param urlString - a url string that is requested.
   * @param file - the path of the local file to write
   * @return boolean - true if any data was received
   */
  public static boolean downloadFile(String urlString, String file) {
    Log.d("YJC", "HttpCaller request url>>>" + urlString);

    HttpURLConnection connection = connect(urlString);
    if (connection == null) {
      Log.d("YJC", "httpC> Http connection failed !!! (" + urlString + ", body)");
      return false;
    }

    int total = 0;
    FileOutputStream output = null;

    try {
      // A non-200 status is only logged. For 4xx and 5xx, getInputStream throws and the method
      // returns false.
      int status = connection.getResponseCode();
      if (status != HttpURLConnection.HTTP_OK) {
        Log.d("YJC", "Error ==> HTTP Code : " + status);
      }

      File outputFile = new File(file);
      // The old file is deleted before reading. A download that fails after this point leaves an
      // empty or partial file, not the previous one.
      if (outputFile.exists()) {
        outputFile.delete();
      }
      output = new FileOutputStream(outputFile);

      // 48 KB buffer: at most 49152 bytes per read.
      byte data[] = new byte[1024 * 48];
      int count;
      BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
      while ((count = input.read(data)) != -1) {
        Log.d("YJC", "LOOP::read size >" + count);
        total += count;
        output.write(data, 0, count);
      }
      input.close();
      output.flush();
      Log.d("YJC", "Received File size>>>" + total);
    } catch (Exception ex) {
      Log.e("YJC", "httpC> catch Exception : byte[] postRequest(" + urlString + ")");
      ex.printStackTrace();
      return false;
    } finally {
      if (output != null) {
        try {
          output.flush();
          output.close();
        } catch (Exception ex) {
        }
      }
      // Each close has its own try, so one failure does not skip the rest; disconnect always runs.
      try {
        connection.getInputStream().close();
      } catch (Exception ex) {
      }

      try {
        connection.getOutputStream().close();
      } catch (Exception ex) {
      }

      connection.disconnect();
    }
    // True only if at least one byte was written; an empty 200 response returns false.
    if (total > 0) {
      return true;
    } else {
      return false;
    }
  }

}
