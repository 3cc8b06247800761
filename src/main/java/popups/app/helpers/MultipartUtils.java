/*
 * Sends a vendor record to the server as a multipart HTTP POST. postVendorData unpacks positional
 * strings and may turn a local picture into shrunken PNG bytes through scaleImage. It then adds
 * the text parts and sends the request with a new DefaultHttpClient. getContent returns the
 * response body as text. The call blocks on the network, so it has to run off Android's main
 * thread.
 */
package popups.app.helpers;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class MultipartUtils {
	
	public static MultipartUtils newInstance() {
	    MultipartUtils newinstance = new MultipartUtils();
	    return newinstance;
	}
	
	/**
	 * The order of params is fixed: url, email, product name, category, time from, time to,
	 * picture path, zip code, address, lat, lng, file name. Passing fewer than twelve throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String postVendorData(String ...params) throws Exception {
		String url = params[0];
		String user_email = params[1];
		String product_name = params[2];
		String category = params[3];
		String time_form = params[4];
		String time_to = params[5];
		String picturePath = params[6];
		String zipCode = params[7];
		String address = params[8];
		String lat = params[9];
		String lng = params[10];
		String fileName = params[11];
		// Only an empty name falls back to "product.png". A null fileName is passed on to
		// ByteArrayBody unchanged.
		if ("".equals(fileName)){
			fileName = "product.png";
		}
		
		byte[] imageByteArray = null;
		if (picturePath != null && !picturePath.isEmpty()) {
			Bitmap imageScaled = scaleImage(picturePath);
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        // PNG is lossless, so Bitmap.compress ignores the quality value of 10. Size is reduced
	        // only by the earlier scaling.
	        imageScaled.compress(Bitmap.CompressFormat.PNG, 10, bos);
	        imageByteArray = bos.toByteArray();
		}
		
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The product_image part is added only when a picture path was given, because otherwise
        // imageByteArray stays null.
        if (imageByteArray != null && !imageByteArray.equals("")) {
            ByteArrayBody fileByteData = new ByteArrayBody(imageByteArray, fileName);
            builder.addPart("product_image", fileByteData);
        }
        
        // The free-text fields (email, product name, category, address) are sent as UTF-8. The
        // times, coordinates and zip code use ContentType.TEXT_PLAIN, whose charset is ISO-8859-1.
        ContentType contentType = ContentType.create( "text/plain", Charset.forName("UTF-8"));
        
        builder.addPart("user_email", new StringBody(user_email, contentType));
        builder.addPart("product_name", new StringBody(product_name, contentType));
        builder.addPart("category", new StringBody(category, contentType));   
        // The server field is time_from, even though the local variable is spelled time_form.
        builder.addPart("time_from", new StringBody(time_form, ContentType.TEXT_PLAIN));
        builder.addPart("time_to", new StringBody(time_to, ContentType.TEXT_PLAIN));
        
        builder.addPart("formatted_address", new StringBody(address, contentType));
        builder.addPart("lat", new StringBody(lat, ContentType.TEXT_PLAIN));
        builder.addPart("lng", new StringBody(lng, ContentType.TEXT_PLAIN));
        builder.addPart("zipcode", new StringBody(zipCode, ContentType.TEXT_PLAIN));
        
        post.setEntity(builder.build());
        // The body is read completely inside the try, before the finally shuts down the connection
        // manager. Shutting down first would close the stream that getContent is still reading.
        try {
            return getContent(client.execute(post));
        } finally {
            client.getConnectionManager().shutdown();
        }
	}
	
	/**
	 * The body is read line by line with the platform default charset, each line is joined with
	 * "\n", and the result is trimmed. For example, "OK\r\n" becomes "OK". A response with no
	 * entity causes a NullPointerException.
	 */
	public static String getContent(HttpResponse res) throws IOException{
		BufferedReader rd = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
		String body = "";
		String content = "";
		try {
			while ((body = rd.readLine()) != null){
				content += body + "\n";
			}
		} finally {
			rd.close();
		}
		return content.trim();
	}
	
	/**
	 * The picture is decoded and scaled with FIT toward 1024 by 768. The decoded bitmap is then
	 * recycled, so only the scaled copy is kept in memory.
	 */
	private static Bitmap scaleImage(String picturePath) {
	    int mDstWidth = 1024;
	    int mDstHeight = 768;
	    Bitmap unscaledBitmap = ScalingUtils.decodeResource(picturePath, mDstWidth, mDstHeight, ScalingUtils.ScalingLogic.FIT);
	    Bitmap scaledBitmap = ScalingUtils.createScaledBitmap(unscaledBitmap, mDstWidth, mDstHeight, ScalingUtils.ScalingLogic.FIT);
	    unscaledBitmap.recycle();
	    return scaledBitmap;
	}
}
