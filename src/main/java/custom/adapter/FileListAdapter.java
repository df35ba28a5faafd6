/*
 * Lists file system paths, showing each entry's last path segment and a radio indicator that marks
 * one chosen file. Tapping a file stores its position as the selection, redraws and reports
 * onFileClick. Tapping a directory clears the selection and reports onDirectoryClick, leaving what
 * happens next to the listener. Whether an entry is a directory is checked on the file system each
 * time and not stored.
 */
package custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import java.io.File;
import java.util.List;

public class FileListAdapter extends ArrayAdapter<FileListAdapter.FileItem> {
    public interface FileSelectListener {
        void onFileClick(View view, int position);
        void onDirectoryClick(View view, int position);
    }
    /**
     * Puts directories before files, and otherwise orders by plain String comparison of the full
     * paths. A directory /a/z sorts before a file /a/b.txt, and the files /a/B and /a/a sort B
     * first because uppercase letters come before lowercase. compareTo casts, so comparing with
     * anything other than a FileItem throws ClassCastException.
     */
    public static class FileItem implements Comparable {
        private String path;

        @Override
        public int compareTo(Object o) {
            return compareItems((FileItem) o);
        }

        public FileItem(String path) {
            this.path = path;
        }

        public int compareItems(FileItem item) {
            // Each comparison checks the disk for both paths, and a path that does not exist
            // counts as a file.
            boolean thisItemIsDir = new File(path).isDirectory();
            boolean thatItemIsDir = new File(item.getPath()).isDirectory();
            if (thisItemIsDir && !thatItemIsDir) {
                return -1;
            } else if (!thisItemIsDir && thatItemIsDir) {
                return 1;
            }
            return path.compareTo(item.getPath());
        }

        public String getPath() {
            return path;
        }
    }

    private Context context;
    /**
     * The selection is tracked by position, so if the list changes it points at whatever item now
     * sits at that index.
     */
    private int selectedPosition;
    private FileSelectListener listener;

    public FileListAdapter(Context context, List<FileItem> files) {
        super(context, R.layout.layout_file_list_select_row, files);
        this.context = context;
        // -1 means no file is selected, so at first no radio shows as checked.
        selectedPosition = -1;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setListener(FileSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the text, click handler, radio visibility and radio image are
        // all set again below, so nothing carries over from the previous item.
        View rowView = convertView;

        try {
            if(rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.layout_file_list_select_row, null);
            }
            TextView tvFileName = (TextView) rowView.findViewById(R.id.path_tv);
            ImageView radioButton = (ImageView) rowView.findViewById(R.id.radio_button_iv);
            // Shows the text after the last slash: /sdcard/docs/a.csv gives a.csv, and because
            // split drops trailing empty strings, /sdcard/docs/ gives docs.
            tvFileName.setText(getItem(position).getPath().split("/")[getItem(position).getPath().split("/").length-1]);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(new File(getItem(position).getPath()).isDirectory()) {
                        selectedPosition = -1;
                        if(listener != null) {
                            listener.onDirectoryClick(v, position);
                        }
                    } else {
                        // The position is stored before the redraw, so the rebuilt rows check only
                        // this row's radio.
                        selectedPosition = position;
                        FileListAdapter.this.notifyDataSetChanged();
                        if(listener != null) {
                            listener.onFileClick(v, position);
                        }
                    }
                }
            });

            // Directories get no radio, since only files can be selected.
            if(new File(getItem(position).getPath()).isDirectory()) {
                radioButton.setVisibility(View.GONE);
            } else {
                radioButton.setVisibility(View.VISIBLE);
            }
            radioButton.setImageResource(position == selectedPosition ? R.drawable.ic_radio_button_checked :
                                                                            R.drawable.ic_radio_button_unchecked);
        } catch (Exception e) {
            // Any failure while binding is printed, and the row is returned as far as it was
            // filled in.
            e.printStackTrace();
        }
        return rowView;
    }
}
