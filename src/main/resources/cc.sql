-- Schema and seed rows of cc. H2 runs this at each connection (hibernate.cfg.xml): tables and rows that exist are kept.
CREATE TABLE IF NOT EXISTS Product(id INT PRIMARY KEY, curentVersion VARCHAR(50), serialNo VARCHAR(50),
	setupTime TIMESTAMP, updateTime TIMESTAMP);
INSERT INTO Product(id, curentVersion) SELECT 1, 'F11.8_sp0' WHERE NOT EXISTS(SELECT * FROM Product);

CREATE TABLE IF NOT EXISTS System(id INT PRIMARY KEY, systemUrl VARCHAR(200), startDate TIMESTAMP);
INSERT INTO System(id, systemUrl) SELECT * FROM (VALUES (1, 'http://127.0.0.1:8080/oa'), (2, 'http://127.0.0.1:8080/tc'),
	(3, 'http://127.0.0.1:8080/cpm'), (4, 'http://127.0.0.1:8080/hr'), (7, 'http://127.0.0.1:8080/help'),
	(1000, 'http://127.0.0.1:8080/cc')) WHERE NOT EXISTS(SELECT * FROM System);

CREATE TABLE IF NOT EXISTS TrackTemplate(templateId BIGINT PRIMARY KEY, empId INT, createTime TIMESTAMP,
	modifyTime TIMESTAMP, relaEmps VARCHAR(4000), templateName VARCHAR(200), templateType SMALLINT,
	flowType SMALLINT, trackStr CLOB, useStatus SMALLINT, adminEmpId INT);
