-- Test data for the stand-in web server (stubs/host/server/AppServer.java); not shipped inside the app.
-- Passwords: DES/ECB/PKCS5Padding, key "CHANGEME", upper-case hex.
CREATE TABLE customer (
  id VARCHAR(32) PRIMARY KEY,
  name VARCHAR(64) NOT NULL DEFAULT '',
  password VARCHAR(128) NOT NULL DEFAULT '',
  photo VARCHAR(128) NOT NULL DEFAULT '',
  height VARCHAR(16) NOT NULL DEFAULT '0',
  weight VARCHAR(16) NOT NULL DEFAULT '0',
  gender VARCHAR(8) NOT NULL DEFAULT '0',
  age VARCHAR(8) NOT NULL DEFAULT '0',
  short_desc VARCHAR(255) NOT NULL DEFAULT '',
  device_id VARCHAR(64) NOT NULL DEFAULT ''
);
-- alice / 123456
INSERT INTO customer VALUES ('1', 'alice', 'FC260A4E6B732EE6', '0.jpg', '165', '55', '0', '25', 'Runs every morning', '');
-- bob / bob2024
INSERT INTO customer VALUES ('2', 'bob', '4EA788CF82803BBC', 'missing.jpg', '175', '65', '1', '30', 'Likes cycling', '');
-- 李雷 / 654321
INSERT INTO customer VALUES ('3', '李雷', '793F715B8C419BAA', '0.jpg', '180', '70', '1', '28', '每天走一万步', '');
