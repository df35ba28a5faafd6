/*
 * Lets the user browse external storage from its root, listing sub-directories and files ending in
 * ".dailymonmgr". onSave returns the chosen file's path as the "path" extra with RESULT_OK.
 * loadFiles is the only place the list contents and currentPath change. Entering a directory
 * pushes the first visible row onto scrollStack, and going up pops it to restore the scroll
 * position, so each push is matched by one pop. The path, scroll stack and selection survive
 * recreation through onSaveInstanceState, and the listing itself is loaded in onResume once
 * storage permission is granted.
 */
package com.welrario.dailymoneymanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.core.PermissionManager;

import custom.adapter.FileListAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;
import java.util.Stack;

public class SelectFileActivity extends BaseSaveCancelActivity {

	private LinearLayout upDirectoryLayout;
	private ListView fileListView;
	private FileListAdapter fileAdapter;
	/**
	 * The up button and the back key both stop going up when currentPath equals this root.
	 */
	private String rootPath = Environment.getExternalStorageDirectory().getPath();
	private ArrayList<FileListAdapter.FileItem> fileItems = new ArrayList<>();
	private Stack<Integer> scrollStack = new Stack<Integer>();
	private String currentPath = rootPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_select_file);

			upDirectoryLayout = (LinearLayout) findViewById(R.id.up_directory_ll);
			fileListView = (ListView) findViewById(R.id.file_lv);
            
			upDirectoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!rootPath.equals(currentPath))
						goUpDirectory();
                }
			});
			
			// The inherited save button is relabelled as restore.
			setSaveText(R.string.title_button_restore);
            
			fileAdapter = new FileListAdapter(this, fileItems);

			fileAdapter.setListener(new FileListAdapter.FileSelectListener() {

                @Override
                public void onDirectoryClick(View v, int position) {
                    // The scroll position is saved before loading the child, because loadFiles
                    // replaces the list contents.
                    scrollStack.push(fileListView.getFirstVisiblePosition());
					loadFiles(new File(fileItems.get(position).getPath()));
                }

                @Override
                public void onFileClick(View v, int position) {
				}
			});
            
			fileListView.setAdapter(fileAdapter);
            
			// recall previous directory state
			if (savedInstanceState != null) {
				// Only the fields are restored here; onResume then lists currentPath.
				currentPath = savedInstanceState.getString("key_current_path");
				scrollStack = parseStack(savedInstanceState.getString("key_scroll_stack"));
				fileAdapter.setSelectedPosition(savedInstanceState.getInt("key_selected_pos"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The current directory is listed again on every resume, but only when checkPermission
		// returns true.
		if (PermissionManager.getInstance().checkPermission(this, 1001, true))
			loadFiles(new File(currentPath));
	}

	@Override
	protected void onSave() {

		// A selected position of -1 means no row is selected; goUpDirectory sets this value.
		if (fileAdapter.getSelectedPosition() == -1) {
			showSnackbar(R.string.description_no_file_selected, R.string.label_ok);
		} else {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("path", fileItems.get(fileAdapter.getSelectedPosition()).getPath());
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	// convert Stack object to string
	public String stackToString(Stack<Integer> stack) {
		// Values are written bottom to top, each followed by a space. For example, a stack of 0
		// then 12 becomes "0 12 ".
		StringBuilder sb = new StringBuilder();
		for (Integer i : stack) {
			sb.append(i.intValue()).append(" ");
		}
		return sb.toString();
	}

	// convert string object to Stack
	public Stack<Integer> parseStack(String stack) {
		// Values are pushed in the order they are read, so "0 12 " rebuilds the stack with 12 on
		// top. An empty string gives an empty stack.
		Stack<Integer> result = new Stack<Integer>();
		Scanner scanner = new Scanner(stack);
		while (scanner.hasNextInt()) {
			result.push(scanner.nextInt());
		}
		scanner.close();
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("key_current_path", currentPath);
		outState.putString("key_scroll_stack", stackToString(scrollStack));
		outState.putInt("key_selected_pos", fileAdapter.getSelectedPosition());
	}

	@Override
	public void onBackPressed() {
		// At the root, back leaves the screen; anywhere else it moves up one level.
		if (currentPath.equals(rootPath))
			super.onBackPressed();
		else
			goUpDirectory();
	}

    private void goUpDirectory() {
        // The selection is cleared because positions refer to the listing being replaced.
        fileAdapter.setSelectedPosition(-1);
        loadFiles(new File(currentPath).getParentFile());       
        // The first visible row saved when this directory was entered is restored.
        fileListView.setSelection(scrollStack.pop());
    }
    
    // lists sub-directories and backup files, skipping hidden entries
    private void loadFiles(File dir) {
        try {
            if (dir.isDirectory()) {
				File[] files = dir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						return file.isDirectory() || file.getName().endsWith(".dailymonmgr");
					}
				});
				// currentPath changes only when the argument is a directory; any other argument
				// leaves the path and the list untouched.
				currentPath = dir.getPath();

				fileItems.clear();
				// An unreadable directory lists nothing and shows empty.
				if (files != null) for (File file : files) {
					if (!file.getName().startsWith(".")) {
						fileItems.add(new FileListAdapter.FileItem(file.getPath()));
					}
				}

				// The entries are sorted by FileItem's natural ordering before the adapter is
				// notified.
				Collections.sort(fileItems);
				fileAdapter.notifyDataSetChanged();
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
    }
}
