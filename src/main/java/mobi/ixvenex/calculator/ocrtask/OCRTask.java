/*
 * doInBackground reads the image file, posts a one-item Vision batch and pulls out the recognised
 * text, all off the main thread. onPostExecute then passes that string to the listener on the main
 * thread. read drains and closes both the file stream and the HTTP response stream.
 */
package mobi.ixvenex.calculator.ocrtask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.ixvenex.calculator.RimanHelper;

/**
 * Sends the image at imagePath to Cloud Vision's TEXT_DETECTION and hands the text found to the
 * listener; any failure hands "" instead, so the listener always runs. The activity that
 * starts the task is not needed for the request.
 */
public class OCRTask extends AsyncTask<Void, Void, String>
{
    private final IOCRTaskListener listener;
    private final String imagePath;

    public OCRTask(IOCRTaskListener listener, String imagePath, Activity activity)
    {
        this.listener = listener;
        this.imagePath = imagePath;
    }

    @Override
    protected String doInBackground(Void... params)
    {
        try
        {
            JSONObject request = new JSONObject()
                    .put("image", new JSONObject().put("content", Base64.encodeToString(read(new FileInputStream(imagePath)), Base64.NO_WRAP)))
                    .put("features", new JSONArray().put(new JSONObject().put("type", "TEXT_DETECTION")));
            // Vision takes a batch, so the single request is wrapped in a requests array, and the
            // answer is read from index 0 of responses.
            JSONObject body = new JSONObject().put("requests", new JSONArray().put(request));

            // HttpURLConnection throws from getInputStream on a refused connection or a 4xx/5xx
            // status. Either way control reaches the catch, and the result is "".
            HttpURLConnection connection = (HttpURLConnection) new URL(RimanHelper.vision_api_url + "?key=" + RimanHelper.fire_base_key).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            JSONObject response = new JSONObject(new String(read(connection.getInputStream()), "UTF-8"));
            // A response without fullTextAnnotation, such as VisionServer's {} when tesseract
            // reads nothing, throws here and also yields "". trim drops the trailing newline the
            // text ends with.
            return response.getJSONArray("responses").getJSONObject(0)
                    .getJSONObject("fullTextAnnotation").getString("text").trim();
        }
        catch (Exception e)
        {
            // A missing file, a network error and malformed JSON all collapse to the same empty
            // string, so the listener cannot tell them apart.
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        listener.onResult(result);
    }

    private static byte[] read(InputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies 8 KB at a time until read stops returning bytes.
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        // Closes the stream it was handed, so callers must not use it afterwards.
        in.close();
        return bytes.toByteArray();
    }
}
