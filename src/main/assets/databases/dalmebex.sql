-- Source of dalmebex.sqlite; rebuild (after deleting the old file) with: sqlite3 dalmebex.sqlite < dalmebex.sql
BEGIN TRANSACTION;

CREATE TABLE area (
	code INTEGER PRIMARY KEY,
	name TEXT NOT NULL
);
INSERT INTO area (code, name) VALUES (1, '华北');
INSERT INTO area (code, name) VALUES (2, '东北');
INSERT INTO area (code, name) VALUES (3, '华东');
INSERT INTO area (code, name) VALUES (4, '华中');
INSERT INTO area (code, name) VALUES (5, '华南');
INSERT INTO area (code, name) VALUES (6, '西南');
INSERT INTO area (code, name) VALUES (7, '西北');

-- Provinces carry their area code; cities have area NULL.
CREATE TABLE region (
	code TEXT PRIMARY KEY NOT NULL,
	name TEXT NOT NULL,
	area INTEGER
);
INSERT INTO region (code, name, area) VALUES ('110000', '北京市', 1);
INSERT INTO region (code, name, area) VALUES ('110100', '北京市', NULL);
INSERT INTO region (code, name, area) VALUES ('130000', '河北省', 1);
INSERT INTO region (code, name, area) VALUES ('130100', '石家庄市', NULL);
INSERT INTO region (code, name, area) VALUES ('130200', '唐山市', NULL);
INSERT INTO region (code, name, area) VALUES ('210000', '辽宁省', 2);
INSERT INTO region (code, name, area) VALUES ('210100', '沈阳市', NULL);
INSERT INTO region (code, name, area) VALUES ('210200', '大连市', NULL);
INSERT INTO region (code, name, area) VALUES ('310000', '上海市', 3);
INSERT INTO region (code, name, area) VALUES ('310100', '上海市', NULL);
INSERT INTO region (code, name, area) VALUES ('320000', '江苏省', 3);
INSERT INTO region (code, name, area) VALUES ('320100', '南京市', NULL);
INSERT INTO region (code, name, area) VALUES ('320200', '无锡市', NULL);
INSERT INTO region (code, name, area) VALUES ('320500', '苏州市', NULL);
INSERT INTO region (code, name, area) VALUES ('330000', '浙江省', 3);
INSERT INTO region (code, name, area) VALUES ('330100', '杭州市', NULL);
INSERT INTO region (code, name, area) VALUES ('330200', '宁波市', NULL);
INSERT INTO region (code, name, area) VALUES ('420000', '湖北省', 4);
INSERT INTO region (code, name, area) VALUES ('420100', '武汉市', NULL);
INSERT INTO region (code, name, area) VALUES ('440000', '广东省', 5);
INSERT INTO region (code, name, area) VALUES ('440100', '广州市', NULL);
INSERT INTO region (code, name, area) VALUES ('440300', '深圳市', NULL);
INSERT INTO region (code, name, area) VALUES ('510000', '四川省', 6);
INSERT INTO region (code, name, area) VALUES ('510100', '成都市', NULL);
INSERT INTO region (code, name, area) VALUES ('610000', '陕西省', 7);
INSERT INTO region (code, name, area) VALUES ('610100', '西安市', NULL);

CREATE TABLE notice_items (
	id INTEGER PRIMARY KEY,
	name TEXT NOT NULL,
	code TEXT NOT NULL
);
INSERT INTO notice_items (id, name, code) VALUES (1, '招标公告', 'bn');
INSERT INTO notice_items (id, name, code) VALUES (2, '免费招标', 'bn_mf');
INSERT INTO notice_items (id, name, code) VALUES (3, '招标预告', 'bn_yg');
INSERT INTO notice_items (id, name, code) VALUES (4, '招标变更', 'bn_bg');
INSERT INTO notice_items (id, name, code) VALUES (5, '中标结果', 'rn');
INSERT INTO notice_items (id, name, code) VALUES (6, '标书下载', 'bn_bs');
INSERT INTO notice_items (id, name, code) VALUES (7, '委托招标', 'bn_wtzb');
INSERT INTO notice_items (id, name, code) VALUES (8, '询价采购', 'bn_yzxj');
INSERT INTO notice_items (id, name, code) VALUES (9, '竞价采购', 'bn_jjcg');

CREATE TABLE project_items (
	id INTEGER PRIMARY KEY,
	name TEXT NOT NULL,
	code TEXT NOT NULL
);
INSERT INTO project_items (id, name, code) VALUES (1, '拟建项目', 'pj_nj');
INSERT INTO project_items (id, name, code) VALUES (2, '核实项目', 'pj_hs');
INSERT INTO project_items (id, name, code) VALUES (3, '前期项目', 'pj_qc');
INSERT INTO project_items (id, name, code) VALUES (4, '邀请招标', 'yqzb');

CREATE TABLE search_positions (
	id INTEGER PRIMARY KEY,
	name TEXT NOT NULL,
	code TEXT NOT NULL
);
INSERT INTO search_positions (id, name, code) VALUES (0, '标题', '1');
INSERT INTO search_positions (id, name, code) VALUES (1, '标题和内容', '2');

CREATE TABLE search_methods (
	id INTEGER PRIMARY KEY,
	name TEXT NOT NULL,
	code TEXT NOT NULL
);
INSERT INTO search_methods (id, name, code) VALUES (0, '模糊搜索', '0');
INSERT INTO search_methods (id, name, code) VALUES (1, '精确搜索', '1');

CREATE TABLE search_periods (
	id INTEGER PRIMARY KEY,
	name TEXT NOT NULL,
	code TEXT NOT NULL
);
INSERT INTO search_periods (id, name, code) VALUES (1, '近7天', '1');
INSERT INTO search_periods (id, name, code) VALUES (2, '近1个月', '2');
INSERT INTO search_periods (id, name, code) VALUES (3, '近3个月', '3');
INSERT INTO search_periods (id, name, code) VALUES (4, '近6个月', '4');
INSERT INTO search_periods (id, name, code) VALUES (6, '自定义', '6');

CREATE TABLE project_stages (
	id INTEGER PRIMARY KEY,
	name TEXT NOT NULL,
	code TEXT NOT NULL
);
INSERT INTO project_stages (id, name, code) VALUES (1, '立项', 'lx');
INSERT INTO project_stages (id, name, code) VALUES (2, '设计', 'sj');
INSERT INTO project_stages (id, name, code) VALUES (3, '招标准备', 'zbzb');
INSERT INTO project_stages (id, name, code) VALUES (4, '施工', 'sg');
INSERT INTO project_stages (id, name, code) VALUES (5, '竣工', 'jg');

-- Top-level categories have pid 0; children have pid = parent id.
CREATE TABLE project_categories (
	id INTEGER PRIMARY KEY,
	name TEXT NOT NULL,
	pid INTEGER NOT NULL,
	code TEXT NOT NULL
);
INSERT INTO project_categories (id, name, pid, code) VALUES (1, '建筑工程', 0, 'jz');
INSERT INTO project_categories (id, name, pid, code) VALUES (2, '交通运输', 0, 'jt');
INSERT INTO project_categories (id, name, pid, code) VALUES (3, '能源电力', 0, 'ny');
INSERT INTO project_categories (id, name, pid, code) VALUES (4, '水利环保', 0, 'sl');
INSERT INTO project_categories (id, name, pid, code) VALUES (11, '住宅', 1, 'jz_zz');
INSERT INTO project_categories (id, name, pid, code) VALUES (12, '商业综合体', 1, 'jz_sy');
INSERT INTO project_categories (id, name, pid, code) VALUES (21, '公路', 2, 'jt_gl');
INSERT INTO project_categories (id, name, pid, code) VALUES (22, '轨道交通', 2, 'jt_gd');
INSERT INTO project_categories (id, name, pid, code) VALUES (31, '电站', 3, 'ny_dz');
INSERT INTO project_categories (id, name, pid, code) VALUES (41, '污水处理', 4, 'sl_ws');

CREATE TABLE push_contents (
	id INTEGER PRIMARY KEY,
	name TEXT NOT NULL,
	code TEXT NOT NULL
);
INSERT INTO push_contents (id, name, code) VALUES (1, '仅标题', '1');
INSERT INTO push_contents (id, name, code) VALUES (2, '标题和摘要', '2');

COMMIT;
PRAGMA user_version = 5;
