/*
 * Wraps VideoDao over the shared database, so constructing a repository opens the database first.
 * Only saveVideo runs inside a transaction; the other calls go straight to the DAO.
 */
package unnamed;

import android.content.Context;

import com.lanlevio.moviestube.object.VideoObject;

import java.util.ArrayList;

public class VideoRepository {
    private VideoDao dao;

    public VideoRepository(Context context) {
        dao=new VideoDao(VideoDatabase.getDatabase(context),context);
    }

    public void saveVideo(VideoObject videoObject){
        // If the database is not open, both transaction calls do nothing and the insert runs
        // without a transaction.
        VideoDatabase.beginTransaction();
        dao.insertVideo(videoObject);
        VideoDatabase.endTransaction();
    }

    public ArrayList<VideoObject> getHistory(){
        return dao.getHistory();
    }

    public void updateHistory(VideoObject videoObject){
        dao.updateHistory(videoObject);
    }

    public boolean containsVideo(String id) {
        return dao.containsVideo(id);
    }
}
