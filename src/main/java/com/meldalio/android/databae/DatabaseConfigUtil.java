/*
 * Runs as a standalone Java program whose main writes OrmLite table configs for User, Tag, Image
 * and LogEntry into a file named ormlite_config.txt.
 */
package com.meldalio.android.databae;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.meldalio.android.domain.Image;
import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.Tag;
import com.meldalio.android.domain.User;

public class DatabaseConfigUtil extends OrmLiteConfigUtil
{
 private static final Class<?>[] classes = new Class[] { User.class, Tag.class, Image.class, LogEntry.class };

 public static void main(String[] args) throws Exception
 {
  writeConfigFile("ormlite_config.txt", classes);
 }
}
