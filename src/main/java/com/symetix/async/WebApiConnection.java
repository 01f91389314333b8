/*
 * Sends one HTTP request per getServiceResponse call through HttpURLConnection and returns the
 * reply body as a string, or null when any exception is thrown. For POST and PUT the body is
 * written as UTF-8 JSON before the response code is read. The code then chooses between the error
 * stream and the normal stream by that response code and hands it to readStream, which joins the
 * lines. The code of the last reply is kept in statusCode, so callers read getStatusCode after the
 * call returns.
 */
package com.symetix.async;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebApiConnection {

    /**
     * Milliseconds allowed to establish the connection, so 20000 is 20 seconds; reading the reply
     * is not bounded by this value.
     */
    private static final int CONNECTION_TIMEOUT = 20000; //time to connect
    /**
     * Starts at 0 and changes only after a response code arrives, so after a failed call it still
     * holds the previous call's code.
     */
    private int statusCode = 0;
    private String resMsg = null;

    /**
     * The context is accepted but not stored.
     */
    public WebApiConnection(Context context) {
    }

    public int getStatusCode() {

        return statusCode;
    }

    public void setStatusCode(int statusCode) {

        this.statusCode = statusCode;
    }

    /*****************************************************************************
     * METHOD         : getServiceResponse
     * INPUT          : POST Request
     * OUTPUT         : Response from Server
     * =================
     * LOGIC          : Returns - response from server in string format and handles
     * exceptions.
     *****************************************************************************/
    public String getServiceResponse(String apiName, String params, String method, boolean isToken, String token) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(apiName);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);

            // Method names compare case-insensitively, so "post" works; a name matching none of
            // the branches leaves HttpURLConnection at its default GET with no body.
            if (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT")) {
                urlConnection.setRequestMethod(method);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // The token goes in a header literally named token; both branches declare the body
                // as JSON.
                if (isToken) {
                    urlConnection.setRequestProperty("token", token);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                } else {
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                }

                // Getting the output stream opens the connection, so every header must be set
                // before this point; closing the writer also closes os.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(params);
                writer.flush();
                writer.close();
                os.close();
            } else if (method.equalsIgnoreCase("GET")) {
                urlConnection.setRequestMethod("GET");

                // For GET, Content-Type is sent only when no token is used; a GET with a token
                // carries just the token header.
                if (isToken) {
                    urlConnection.setRequestProperty("token", token);
                } else {
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                }


            } else if (method.equalsIgnoreCase("DELETE")) {
                // DELETE sends no headers and no body.
                urlConnection.setRequestMethod("DELETE");

            }

            // Reading the code sends the request for GET and DELETE, and in every case waits for
            // the reply.
            int responseCode = urlConnection.getResponseCode();
            setStatusCode(responseCode);
            Log.e("STATUS","status code "+responseCode);
            // HttpURLConnection throws from getInputStream for codes of 400 and above, so those
            // replies are read from the error stream instead; a 404 reads the error body while a
            // 201 reads the normal one.
            if (responseCode >= HttpStatus.SC_BAD_REQUEST) {
                return readStream(new BufferedInputStream(urlConnection.getErrorStream()));
            } else {
                return readStream(new BufferedInputStream(urlConnection.getInputStream()));
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a connect timeout, ends in null, so callers
            // tell a failure from an empty reply by null versus an empty string.
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Disconnect runs on every path, including after the returns above; its own
                // failure is only printed.
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*****************************************************************************
     * METHOD         : readStream
     * INPUT          : InputStream
     * OUTPUT         : String Buffer
     * =================
     * LOGIC          : Returns - Reads input stream and appends to string and
     * 			 		           returns it.
     *****************************************************************************/
    private String readStream(InputStream inputStream) {
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            String line = null;
            // readLine drops line terminators, so lines are joined without separators: a reply of
            // "a\nb" comes back as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
        } catch (IOException ioException) {
            // A read error keeps whatever was appended before it, so a partial body can be
            // returned rather than null.
            ioException.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    // Closing the reader also closes the wrapped stream.
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuffer.toString();
    }
}
