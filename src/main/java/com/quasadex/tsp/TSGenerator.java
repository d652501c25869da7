/*
 * Builds an RFC 3161 time-stamp request for a digest the caller has already computed and POSTs its
 * DER encoding to a TSA URL over HTTP. It returns the raw reply, either as bytes or as Base64
 * text. getTSResponseByte does the whole exchange in one pass: generate the request, open the
 * connection, write the body, close the output, then read the reply to the end of the stream.
 * getTSResponseBase64 only wraps it. No state is kept between calls, and URL or network errors are
 * printed and turned into a null result rather than thrown.
 */
package com.quasadex.tsp;

import com.quasadex.seseal.DigestAlgorithmUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org2.bouncycastle.tsp.TimeStampRequest;
import org2.bouncycastle.tsp.TimeStampRequestGenerator;
import org2.bouncycastle.util.encoders.Base64;

/**
 * 时间戳响应生成器
 */
public class TSGenerator {
	
	/**
	 * The digest must already have been made with digestAlgName, because it is sent as the message
	 * imprint and is not hashed again here. requireCert sets certReq so that the TSA puts its
	 * signing certificate in the reply, which TSParse.getCert and TSVerifier rely on when no
	 * certificate is passed in.
	 */
	public static byte[] getTSResponseByte(String tsaPath, byte[] digest, String digestAlgName, boolean requireCert) {
		TimeStampRequestGenerator tsqGenerator = new TimeStampRequestGenerator();
		tsqGenerator.setCertReq(requireCert);
		TimeStampRequest request = tsqGenerator.generate(DigestAlgorithmUtil.getAlgorithmIdentifier(digestAlgName), digest);
		byte[] resp = null;
		
        HttpURLConnection connection = null;
        OutputStream out = null;
        InputStream input = null;
        try {
                // Output must be enabled before connect so the request body can be written, and
                // the content type marks that body as a time-stamp query.
                connection = (HttpURLConnection) new URL(tsaPath)
                                .openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.addRequestProperty("content-type",
                                "application/timestamp-query");
                connection.setRequestMethod("POST");

                connection.connect();
                out = connection.getOutputStream();
                out.write(request.getEncoded());
                out.flush();
                // Closing the output ends the request body. getInputStream then waits for the
                // reply and throws IOException on an HTTP error status, which leaves resp null.
                out.close();
                input = connection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int read = 0;
                // Copies the reply byte by byte until -1, so the whole response is held in memory.
                while ((read = input.read()) != -1) {
                        baos.write(read);
                }
                resp = baos.toByteArray();
                baos.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // On the success path out is already closed, so this matters only when writing failed
            // part way.
            try {
            	if (out != null) {
	                out.flush();
	                out.close();
            	}
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This is null when any step threw, and otherwise the complete response body.
        return resp;
	}
	public static String getTSResponseBase64(String tsaPath, byte[] digest, String digestAlgName, boolean requireCert) {
		final byte[] resp = getTSResponseByte(tsaPath, digest, digestAlgName, requireCert);
		// A null passes straight through, so callers test a single value for failure.
		return resp == null ? null : new String(Base64.encode(resp));
	}
}
